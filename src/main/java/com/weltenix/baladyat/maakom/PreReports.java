/*
 * Lists the reports tied to the current user, identified by PublicVariables.userKey. onCreate
 * prepares the loading dialog and loads the custom typeface. Every onResume calls getAllReports,
 * which posts a getReportsList request and rebuilds one row per report with its id label, date and
 * a status icon. Tapping a row opens ReportData with that report's id, and openAddReport starts
 * SendReport; on return, onResume fetches the list again.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenix.baladyat.maakom.libs.HttpRequests;
import com.weltenix.baladyat.maakom.libs.PublicVariables;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PreReports extends Activity{

    Context context = this;
    /**
     * Set in onCreate and reused by every row built in the response callback.
     */
    Typeface type;

    Dialog mySpinnerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_reports);

        mySpinnerDialog = new Dialog(context);
        mySpinnerDialog.getWindow().getCurrentFocus();
        mySpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySpinnerDialog.setContentView(R.layout.layout_loading);
        mySpinnerDialog.setCancelable(true);
        mySpinnerDialog.setOwnerActivity((Activity) context);

        type = Typeface.createFromAsset(getAssets(), "fonts/main_font.otf");
        TextView title = (TextView) findViewById(R.id.txtNoReports);
        title.setTypeface(type);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reloading on each resume keeps the list current after returning from ReportData or
        // SendReport.
        getAllReports();
    }

    public void getAllReports(){

        HttpRequests request = new HttpRequests();

        RequestParams params = new RequestParams();
        params.put("type", "getReportsList");
        params.put("userKey", PublicVariables.userKey);

        mySpinnerDialog.show();

        request.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // Closed before parsing so that any exception below still leaves no dialog
                    // open.
                    mySpinnerDialog.dismiss();
                    String response = new String(bytes, "UTF-8");
                    JSONObject jsonObjs = new JSONObject(response);
                    String status = jsonObjs.getString("status");

                    // With any status other than "1" the existing rows are left untouched.
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObjs.getJSONArray("reports");

                        LinearLayout reports_ll = (LinearLayout) findViewById(R.id.LinearLayoutReports);
                        // Cleared only once a status "1" reply arrives; an empty "reports" array
                        // therefore leaves the list empty with no other indication.
                        reports_ll.removeAllViews();

                        for (int j = 0; j < jsonArray.length(); j++) {

                            /** GET ALL REPORTS INFO **/
                            final int reportId = ((JSONObject) jsonArray.get(j)).getInt("id");
                            String reportStatus = ((JSONObject) jsonArray.get(j)).getString("reportStatus");
                            String reportDate = ((JSONObject) jsonArray.get(j)).getString("date");

                            // Construct List of Reports
                            View child = LayoutInflater.from(context).inflate(R.layout.layout_reports_list, null);
                            // reportId is final so the click listener can capture it; the row view
                            // also takes it as its view id.
                            child.setId(reportId);

                            TextView id_tv = (TextView) child.findViewById(R.id.textViewReportId);
                            TextView date_tv = (TextView) child.findViewById(R.id.textViewReportDate);
                            ImageView iv = (ImageView) child.findViewById(R.id.imageViewReportStatus);

                            id_tv.setTypeface(type);
                            date_tv.setTypeface(type);

                            // Shows a fixed label followed by the numeric id, so report 57 shows
                            // the label then 57.
                            id_tv.setText("\u0631\u0642\u0645 \u0627\u0644\u0628\u0644\u0627\u063a: " + reportId);
                            date_tv.setText(reportDate);

                            // Status "0", "1" and "2" pick the wait, done and closed icons; any
                            // other value leaves the icon background as inflated.
                            if (reportStatus.equals("0")) {
                                iv.setBackgroundResource(R.drawable.ic_wait);
                            }
                            else if(reportStatus.equals("1")){
                                iv.setBackgroundResource(R.drawable.ic_done);
                            }
                            else if(reportStatus.equals("2")){
                                iv.setBackgroundResource(R.drawable.ic_closed);
                            }

                            child.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ReportData.class);
                                    // ReportData reads this under the exact key "ReportId", case
                                    // included.
                                    intent.putExtra("ReportId", reportId);
                                    startActivity(intent);
                                }
                            });

                            reports_ll.addView(child);
                        }
                    }

                } catch (Exception e) {
                    // Rows added before a failing entry remain, and the shared error message is
                    // shown.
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
     * The View parameter lets the layout bind this as a click handler; it opens SendReport without
     * extras.
     */
    public void openAddReport(View V){
        Intent i = new Intent(context, SendReport.class);
        startActivity(i);
    }

    /**
     * Closes the screen from a layout click.
     */
    public void finish(View V){
        finish();
    }
}
