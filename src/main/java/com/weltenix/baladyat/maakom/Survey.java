/*
 * Loads one poll for PublicVariables.selectedMunicipality when the screen is created. It builds a
 * radio button for each option, using the option's server id as the view id, and posts the checked
 * id together with the poll id. getSurvey stores surveyId for sendAnswer, so an answer is tied to
 * the poll loaded last. Both requests show the shared loading dialog and report any network or
 * parse failure with PublicVariables.errorMessage.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenix.baladyat.maakom.libs.HttpRequests;
import com.weltenix.baladyat.maakom.libs.PublicVariables;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The municipality's current poll: its question, one radio button per option, and the chosen
 * answer sent.
 */
public class Survey extends Activity {

    Context context = this;
    /**
     * Loaded once in onCreate and reused for the radio buttons that getSurvey creates later.
     */
    Typeface type;

    Dialog mySpinnerDialog;

    /**
     * Set from the last successful getSurvey answer and sent by sendAnswer; it stays 0 until then.
     */
    int surveyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        mySpinnerDialog = new Dialog(context);
        mySpinnerDialog.getWindow().getCurrentFocus();
        mySpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySpinnerDialog.setContentView(R.layout.layout_loading);
        mySpinnerDialog.setCancelable(true);
        mySpinnerDialog.setOwnerActivity((Activity) context);
        type = Typeface.createFromAsset(getAssets(), "fonts/main_font.otf");
        TextView title = (TextView) findViewById(R.id.txtTitle);
        TextView question = (TextView) findViewById(R.id.textViewQuestion);
        Button btnSend = (Button) findViewById(R.id.btnSendAnswer);
        title.setTypeface(type);
        question.setTypeface(type);
        btnSend.setTypeface(type);

        // The poll is fetched only on creation, not when the screen resumes.
        getSurvey();
    }

    public void getSurvey(){

        HttpRequests request = new HttpRequests();

        RequestParams params = new RequestParams();
        params.put("type", "getSurvey");
        // The municipality id goes as an int; it is 0 when Splash found nothing saved.
        params.put("municipality_id", PublicVariables.selectedMunicipality);
        params.put("userKey", PublicVariables.userKey);

        mySpinnerDialog.show();

        request.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // Closed first, so a throw while parsing does not leave the dialog up.
                    mySpinnerDialog.dismiss();
                    String response = new String(bytes, "UTF-8");
                    JSONObject jsonObjs = new JSONObject(response);
                    String status = jsonObjs.getString("status");

                    if (status.equals("1")) {
                        JSONObject survey = jsonObjs.getJSONObject("survey");
                        surveyId = survey.getInt("id");

                        TextView question = (TextView) findViewById(R.id.textViewQuestion);
                        question.setText(survey.getString("question"));

                        RadioGroup options = (RadioGroup) findViewById(R.id.radioGroupOptions);
                        // Clears the old buttons, so calling getSurvey again does not add a second
                        // set of options.
                        options.removeAllViews();
                        JSONArray jsonArray = survey.getJSONArray("options");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            RadioButton option = new RadioButton(context);
                            // Using the server's option id as the view id lets sendAnswer read it
                            // straight from getCheckedRadioButtonId; e.g. with options 7 and 8 and
                            // the second checked, option_id 8 is posted.
                            option.setId(((JSONObject) jsonArray.get(j)).getInt("id"));
                            option.setText(((JSONObject) jsonArray.get(j)).getString("text"));
                            option.setTypeface(type);
                            options.addView(option);
                        }

                        // The poll section becomes visible only after all options are added;
                        // status "0" shows the no-data panel instead, and any other status shows
                        // neither.
                        findViewById(R.id.LinearLayoutSurvey).setVisibility(View.VISIBLE);
                    }
                    if (status.equals("0")) {
                        findViewById(R.id.LinearLayoutNoData).setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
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

    public void sendAnswer(View V){
        RadioGroup options = (RadioGroup) findViewById(R.id.radioGroupOptions);
        int optionId = options.getCheckedRadioButtonId();
        // RadioGroup reports -1 when no button is checked, so nothing is posted without a choice.
        if (optionId == -1) {
            Toast.makeText(context, "يرجى اختيار إجابة", Toast.LENGTH_LONG).show();
            return;
        }

        HttpRequests request = new HttpRequests();

        RequestParams params = new RequestParams();
        params.put("type", "setSurveyAnswer");
        params.put("userKey", PublicVariables.userKey);
        params.put("survey_id", surveyId);
        params.put("option_id", optionId);

        mySpinnerDialog.show();

        request.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    mySpinnerDialog.dismiss();
                    String response = new String(bytes, "UTF-8");
                    JSONObject jsonObjs = new JSONObject(response);

                    // Only status "1" thanks the user and closes the poll; other statuses leave it
                    // open without a message.
                    if (jsonObjs.getString("status").equals("1")) {
                        Toast.makeText(context, "شكرا لمشاركتك", Toast.LENGTH_LONG).show();
                        finish();
                    }

                } catch (Exception e) {
                    // Reached on a body that is not JSON or that has no "status".
                    e.printStackTrace();
                    Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network errors and HTTP error statuses end here.
                mySpinnerDialog.dismiss();
                Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
            }
        }, context);
    }

    /**
     * Takes a View so it can serve as a click handler that closes the screen.
     */
    public void finish(View V){
        finish();
    }
}
