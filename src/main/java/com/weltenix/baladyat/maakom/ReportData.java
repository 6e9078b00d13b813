/*
 * Shows one report of the current user and lets the user rate it. onCreate builds the loading
 * dialog, styles the views, hooks up the rating bar and reads the report id from the "ReportId"
 * extra. Every onResume then calls getReportData, which fills the text fields, status label,
 * stored rating and the image and video rows from a getReport reply. The fields id, lat, lng and
 * reportMark carry values between these steps: showMap passes the stored coordinates to
 * showLocation, and sendRate posts the current reportMark and reloads the report when the send
 * fails.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenix.baladyat.maakom.libs.HttpRequests;
import com.weltenix.baladyat.maakom.libs.PublicVariables;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReportData extends Activity {

    /**
     * Report id from the intent; it is sent with every request this screen makes.
     */
    int id;
    Context context = this;

    /**
     * Filled by getReportData and read by showMap; both stay 0.0 until a report has loaded.
     */
    double lat;
    double lng;

    Dialog mySpinnerDialog;

    /**
     * Whole-star rating shared by the rating listener, the loaded report and sendRate; it stays 0
     * until the user rates or the server returns a value.
     */
    int reportMark = 0;

    RatingBar rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_data);

        mySpinnerDialog = new Dialog(context);
        mySpinnerDialog.getWindow().getCurrentFocus();
        mySpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySpinnerDialog.setContentView(R.layout.layout_loading);
        mySpinnerDialog.setCancelable(true);
        mySpinnerDialog.setOwnerActivity((Activity) context);

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/main_font.otf");

        TextView reportId = (TextView) findViewById(R.id.textViewReportId);
        TextView reportType = (TextView) findViewById(R.id.textViewReportType);
        TextView reportStatus = (TextView) findViewById(R.id.textViewReportStatus);
        TextView reportDate = (TextView) findViewById(R.id.textViewReportDate);

        TextView reportText = (TextView) findViewById(R.id.textViewReportText);
        TextView reportMap = (TextView) findViewById(R.id.textViewReportMap);
        TextView reportImage = (TextView) findViewById(R.id.textViewReportImage);
        TextView reportVideo = (TextView) findViewById(R.id.textViewReportVideo);

        Button btnRating = (Button) findViewById(R.id.btnRating);

        reportId.setTypeface(type);
        reportType.setTypeface(type);
        reportStatus.setTypeface(type);
        reportDate.setTypeface(type);

        reportText.setTypeface(type);
        reportImage.setTypeface(type);
        reportVideo.setTypeface(type);

        btnRating.setTypeface(type);

        reportMap.setTypeface(type);

        /** RATING BAR PART **/
        rating = (RatingBar) findViewById(R.id.rating);

        // Returning false does not consume the event, so the rating bar still handles touches
        // itself.
        rating.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {

                // Snaps the bar to whole stars, so 3.5 rounds to 4 and 2.4 to 2, and keeps
                // reportMark equal to the displayed value.
                ratingBar.setRating(Math.round(v));

                reportMark = Math.round(v);

            }
        });


        /** GET THE REPORT ID **/
        Bundle bundle = getIntent().getExtras();
        // Read after the listeners are set; getExtras is null without any extras, and a missing
        // key gives 0.
        id = bundle.getInt("ReportId");
    }

    @Override
    public void onResume(){

        super.onResume();

        // Every resume reloads the report, refreshing its status and stored rating.
        getReportData();

    }

    private void getReportData() {

        HttpRequests request = new HttpRequests();

        RequestParams params = new RequestParams();
        params.put("type", "getReport");
        params.put("reportId", id);
        params.put("userKey", PublicVariables.userKey);

        mySpinnerDialog.show();

        request.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // Dismissed before parsing so a malformed reply still closes the dialog.
                    mySpinnerDialog.dismiss();
                    String response = new String(bytes, "UTF-8");
                    JSONObject jsonObjs = new JSONObject(response);
                    String status = jsonObjs.getString("status");

                    // Views change only for status "1"; otherwise the screen keeps its previous
                    // content.
                    if (status.equals("1")) {
                        final String reportText = jsonObjs.getJSONObject("report").getString("text");
                        final String reportType = jsonObjs.getJSONObject("report").getString("type");
                        // Media URLs are read as strings; an empty string later marks that media
                        // as absent.
                        final String video = jsonObjs.getJSONObject("report").getString("vidoe");
                        final String image = jsonObjs.getJSONObject("report").getString("img");
                        jsonObjs.getJSONObject("report").getString("voice");
                        // Coordinates go into the fields immediately, before the remaining keys
                        // are read, so showMap sees them even if a later step throws.
                        lat = jsonObjs.getJSONObject("report").getDouble("lat");
                        lng = jsonObjs.getJSONObject("report").getDouble("lng");
                        String reportDate = jsonObjs.getJSONObject("report").getString("date");

                        String reportStatus = jsonObjs.getJSONObject("report").getString("reportStatus");

                        // Codes "0", "1" and "2" become fixed labels; any other code is shown as
                        // the raw value.
                        if(reportStatus.equals("0")){
                            reportStatus = "\u0642\u064a\u062f \u0627\u0644\u0645\u0639\u0627\u0644\u062c\u0629";
                        }
                        else if(reportStatus.equals("1")){
                            reportStatus = "\u0639\u0627\u0644\u0642\u0629";
                        }else if(reportStatus.equals("2")){
                            reportStatus = "\u0645\u063a\u0644\u0642\u0629 ";
                        }

                        // org.json's getString turns a JSON null into the text "null", so an
                        // unrated report maps to 0; otherwise the rate is read as an int, such as
                        // 3.
                        if(jsonObjs.getJSONObject("report").getString("rate").equals("null")){
                            reportMark = 0;
                        }else{
                            reportMark = jsonObjs.getJSONObject("report").getInt("rate");
                        }

                        TextView id_tv = (TextView) findViewById(R.id.textViewReportId);
                        TextView type_tv = (TextView) findViewById(R.id.textViewReportType);
                        TextView status_tv = (TextView) findViewById(R.id.textViewReportStatus);
                        TextView date_tv = (TextView) findViewById(R.id.textViewReportDate);

                        TextView text_tv = (TextView) findViewById(R.id.textViewReportText);

                        LinearLayout map_ll = (LinearLayout)findViewById(R.id.linearLayoutReportMap);
                        LinearLayout video_ll = (LinearLayout)findViewById(R.id.linearLayoutReportVideo);
                        LinearLayout image_ll = (LinearLayout)findViewById(R.id.linearLayoutReportImage);

                        TextView video_tv = (TextView) findViewById(R.id.textViewReportVideo);
                        TextView image_tv = (TextView) findViewById(R.id.textViewReportImage);

                        ImageView video_iv = (ImageView) findViewById(R.id.imageViewReportVideo);
                        ImageView image_iv= (ImageView) findViewById(R.id.imageViewReportImage);

                        /** PUT THE TEXT IN THE DATA TITLES **/
                        id_tv.setText("\u0631\u0642\u0645 \u0627\u0644\u0628\u0644\u0627\u063a: " + id);
                        // Each header line is a fixed label joined to its value; the id shown is
                        // the one from the intent, not from the reply.
                        type_tv.setText("\u0646\u0648\u0639 \u0627\u0644\u0628\u0644\u0627\u063a: " + reportType);
                        status_tv.setText("\u062d\u0627\u0644\u0629 \u0627\u0644\u0628\u0644\u0627\u063a: " + reportStatus);
                        date_tv.setText(reportDate);
                        text_tv.setText(reportText);

                        // If this changes the bar, the change listener rounds the value and stores
                        // it back into reportMark, which already holds the same whole number.
                        rating.setRating(reportMark);

                        // With an image URL the row is highlighted and opens ShowImage with the
                        // URL under "url"; with none, the row keeps its layout look and no
                        // listener is set here.
                        if(!image.equals("")) {
                            image_iv.setImageResource(R.drawable.ic_camera_selected);
                            image_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                            image_tv.setText("\u0627\u0644\u0635\u0648\u0631\u0629");
                            image_ll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ShowImage.class);
                                    intent.putExtra("url", image);
                                    startActivity(intent);
                                }
                            });
                        }

                        // Same treatment for video, opening ShowVideo with the URL under "url".
                        if(!video.equals("")){
                            video_iv.setImageResource(R.drawable.ic_video_selected);
                            video_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                            video_tv.setText("\u0627\u0644\u0641\u064a\u062f\u064a\u0648");
                            video_ll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ShowVideo.class);
                                    intent.putExtra("url", video);
                                    startActivity(intent);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    // A missing key or bad JSON lands here after the dialog is closed; the shared
                    // error message is shown and fields set earlier keep their values.
                    e.printStackTrace();
                    Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mySpinnerDialog.dismiss();
                Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
            }
        }, context);
    }

    /**
     * Passes the coordinates saved by the last successful load as the double extras "lat" and
     * "lng"; before any load they are 0.0.
     */
    public void showMap(View V){
        Intent i = new Intent(context, showLocation.class);
        i.putExtra("lat", lat);
        i.putExtra("lng", lng);
        startActivity(i);
    }

    /**
     * Posts the current reportMark for this report and user; a mark of 0 is sent as is if the bar
     * was never set.
     */
    public void sendRate(View V){

        HttpRequests request = new HttpRequests();

        RequestParams params = new RequestParams();
        params.put("type", "setReportEvaluation");
        params.put("reportId", id);
        params.put("userKey", PublicVariables.userKey);
        params.put("reportMark", reportMark);

        // Only the success callback and the getReportData reload started on errors dismiss this
        // dialog.
        mySpinnerDialog.show();

        request.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mySpinnerDialog.dismiss();
                    String response = new String(bytes, "UTF-8");
                    JSONObject jsonObjs = new JSONObject(response);
                    String status = jsonObjs.getString("status");

                    if (status.equals("1")) {

                        Toast.makeText(context,"",Toast.LENGTH_LONG).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
                    // Reloading puts the server's stored rating back on the bar after a failed
                    // send.
                    getReportData();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
                // The reload shows the server state again, and its own callbacks close the dialog
                // opened above.
                getReportData();
            }
        }, context);
    }

    /**
     * Closes the screen from a layout click.
     */
    public void finish(View V){
        finish();
    }
}
