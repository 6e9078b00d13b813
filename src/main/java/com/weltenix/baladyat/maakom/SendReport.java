/*
 * Checks the report text, packs the type, text, location and any picked files into RequestParams,
 * and posts them to PublicVariables.mainUrl. The screen closes when the answer's status is "1".
 * The picker buttons only store content URIs through onActivityResult, and the point is read from
 * PublicVariables at send time, so choices can be made in any order before sendReport. A loading
 * dialog covers the time from the post to either callback.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenix.baladyat.maakom.libs.HttpRequests;
import com.weltenix.baladyat.maakom.libs.PublicVariables;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A new report: its type, text, the point chosen in DetermineLocation, and an optional image and
 * video sent as files.
 */
public class SendReport extends Activity {

    /**
     * Request codes that onActivityResult uses to tell an image pick from a video pick; the two
     * values only need to differ.
     */
    static final int PICK_IMAGE = 1;
    static final int PICK_VIDEO = 2;

    Context context = this;

    Dialog mySpinnerDialog;

    Uri imageUri;
    Uri videoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_report);

        // The loading dialog is built once here and reused by every send; setCancelable(true) lets
        // back dismiss it while the request goes on.
        mySpinnerDialog = new Dialog(context);
        mySpinnerDialog.getWindow().getCurrentFocus();
        // requestWindowFeature has to come before setContentView, or Android throws.
        mySpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySpinnerDialog.setContentView(R.layout.layout_loading);
        mySpinnerDialog.setCancelable(true);
        mySpinnerDialog.setOwnerActivity((Activity) context);

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/main_font.otf");
        TextView title = (TextView) findViewById(R.id.txtTitle);
        EditText reportText = (EditText) findViewById(R.id.editTextReportText);
        Button btnLocation = (Button) findViewById(R.id.btnLocation);
        Button btnSendReport = (Button) findViewById(R.id.btnSendReport);
        title.setTypeface(type);
        reportText.setTypeface(type);
        btnLocation.setTypeface(type);
        btnSendReport.setTypeface(type);

        Spinner spinnerReportType = (Spinner) findViewById(R.id.spinnerReportType);
        // Items come from the report_types string array; sendReport posts the chosen item's text,
        // not its position.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.report_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReportType.setAdapter(adapter);
    }

    /**
     * DetermineLocation leaves the chosen point in PublicVariables.lat and lng.
     */
    public void openLocation(View view) {
        startActivity(new Intent(context, DetermineLocation.class));
    }

    public void pickImage(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    public void pickVideo(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, leaves any earlier choice and its icon
        // untouched.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == PICK_IMAGE) {
            // A new pick replaces the earlier URI, so only the latest image and the latest video
            // are sent.
            imageUri = data.getData();
            ((ImageView) findViewById(R.id.imageViewImage)).setImageResource(R.drawable.ic_camera_selected);
        } else if (requestCode == PICK_VIDEO) {
            videoUri = data.getData();
            ((ImageView) findViewById(R.id.imageViewVideo)).setImageResource(R.drawable.ic_video_selected);
        }
    }

    public void sendReport(View view) {
        EditText reportText = (EditText) findViewById(R.id.editTextReportText);
        TextView textViewError = (TextView) findViewById(R.id.textViewError);
        Spinner spinnerReportType = (Spinner) findViewById(R.id.spinnerReportType);
        // Text made only of spaces trims to length 0 and is refused; accepted text is still sent
        // untrimmed.
        if (reportText.getText().toString().trim().length() == 0) {
            textViewError.setText("يجب كتابة نص البلاغ");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("type", "sendReport");
        params.put("userKey", PublicVariables.userKey);
        params.put("reportType", spinnerReportType.getSelectedItem().toString());
        params.put("text", reportText.getText().toString());
        // The doubles go as their Java string form, e.g. 31.95 gives "31.95"; whatever
        // PublicVariables holds at this moment is sent, such as 0.0.
        params.put("lat", String.valueOf(PublicVariables.lat));
        params.put("lng", String.valueOf(PublicVariables.lng));
        // Streams are opened before the dialog appears, so a URI that can no longer be read stops
        // the send with a message and nothing is posted.
        try {
            if (imageUri != null) {
                // The file part is named "image" and carries the MIME type that the content
                // resolver reports for the URI.
                params.put("img", getContentResolver().openInputStream(imageUri), "image", getContentResolver().getType(imageUri));
            }
            if (videoUri != null) {
                params.put("video", getContentResolver().openInputStream(videoUri), "video", getContentResolver().getType(videoUri));
            }
        } catch (FileNotFoundException e) {
            textViewError.setText("تعذر قراءة الملف المختار");
            return;
        }

        mySpinnerDialog.show();

        new HttpRequests().post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // Dismissing first keeps the dialog from staying up when the parsing below
                    // throws.
                    mySpinnerDialog.dismiss();
                    JSONObject jsonObjs = new JSONObject(new String(bytes, "UTF-8"));

                    // Only status "1" closes the form; any other status leaves it open with no
                    // message.
                    if (jsonObjs.getString("status").equals("1")) {
                        Toast.makeText(context, "تم إرسال البلاغ", Toast.LENGTH_LONG).show();
                        finish();
                    }

                } catch (Exception e) {
                    // A body that is not JSON, or has no "status", lands here and shows the shared
                    // error text.
                    e.printStackTrace();
                    Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Called for network errors and for HTTP error statuses such as 500; the dialog is
                // closed here too.
                mySpinnerDialog.dismiss();
                Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
            }
        }, context);
    }

    /**
     * Overload of finish that takes a View, so it fits a click-handler signature and closes the
     * screen.
     */
    public void finish(View V){
        finish();
    }
}
