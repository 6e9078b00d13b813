/*
 * Checks a verification code typed by the user against the server, showing a two-minute countdown
 * before offering a resend link. onCreate reads the user's details from the launching intent and
 * starts the countdown, a java.util.Timer that ticks every second and hands each update to the UI
 * thread. enterCode posts the code with the static user id. On success it saves the returned key,
 * the user id and the municipality in shared preferences and in PublicVariables, then opens
 * MainActivity. Going back reopens EnterNumber with the details received.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltenix.baladyat.maakom.libs.HttpRequests;
import com.weltenix.baladyat.maakom.libs.PublicVariables;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class EnterCode extends Activity {
    TextView textViewResendCode;
    Context context = this;
    /**
     * Seconds left in the countdown. The display format only handles 0 to 119, so this must stay
     * under two minutes.
     */
    int TimeCounter = 119;
    String timer;
    /**
     * Kept only to pass back to EnterNumber in finish(View).
     */
    String userName = "", userPhone = "", userNumber = "";
    /**
     * Saved to preferences and PublicVariables once the code is accepted.
     */
    int selectedMunicipality = 0;
    SharedPreferences sharedpreferences;
    /**
     * Non-cancelable loading dialog shown while the verification request runs.
     */
    Dialog mySpinnerDialog;
    Typeface type;
    /**
     * The current countdown Timer; runTimer replaces it, and it is cancelled at zero and in
     * onDestroy.
     */
    Timer t;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_code);
        textViewResendCode = (TextView)findViewById(R.id.textViewResendCode);
        mySpinnerDialog = new Dialog(context);
        mySpinnerDialog.getWindow().getCurrentFocus();
        mySpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySpinnerDialog.setContentView(R.layout.layout_loading);
        mySpinnerDialog.setCancelable(false);
        mySpinnerDialog.setOwnerActivity((Activity) context);

        type = Typeface.createFromAsset(getAssets(),"fonts/main_font.otf");
        TextView txtNote = (TextView)findViewById(R.id.txtNote);
        EditText enterCode = (EditText)findViewById(R.id.editTextCode);
        Button btnEnterCode = (Button)findViewById(R.id.btnEnterCode);
        TextView txtNote2 = (TextView)findViewById(R.id.txtNote2);
        textViewResendCode.setTypeface(type);
        txtNote.setTypeface(type);
        btnEnterCode.setTypeface(type);
        txtNote2.setTypeface(type);
        // The launching intent must carry extras; a missing string key yields null and a missing
        // int yields 0.
        Bundle bundle = getIntent().getExtras();

        userName = bundle.getString("userName");
        userPhone = bundle.getString("userPhone");
        userNumber = bundle.getString("userNumber");
        selectedMunicipality = bundle.getInt("selectedMunicipality");

        runTimer();
        sharedpreferences = getSharedPreferences(PublicVariables.myPreferences,Context.MODE_PRIVATE);
    }

    private void runTimer()
    {
        // A new Timer is made on each call and assigned to t. resendCode is reachable only after
        // the earlier timer cancelled itself at zero.
        t = new Timer();
        // Fixed-rate ticks of 1000 ms start with no delay, so "1:59" appears at once.
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so every view change is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // At zero the timer stops, the label becomes the resend text and a click
                        // listener is attached.
                        if(TimeCounter == 0)
                        {
                            t.cancel();
                            textViewResendCode.setText("اعادة ارسال الكود");
                            textViewResendCode.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The listener stays attached after a resend. This text check
                                    // makes taps do nothing while the label shows the countdown.
                                    if(textViewResendCode.getText().toString().equals("اعادة ارسال الكود"))
                                    {
                                        resendCode();
                                    }
                                }
                            });
                        }
                        else {
                            // Examples: 119 gives "1:59", 65 gives "1:05", 60 gives "1:00", and 9
                            // gives "0:09".
                            timer = "0:" + (TimeCounter < 10 ? "0" : "") + String.valueOf(TimeCounter);
                            // For 60 to 119 the minute form replaces the first one. For 119, 119 −
                            // 60 = 59; below 70 the seconds get a leading zero.
                            if (TimeCounter >= 60)
                                timer = "1:" + (TimeCounter < 70 ? "0" : "") + String.valueOf(TimeCounter - 60);
                            textViewResendCode.setText(timer);
                            // Decrementing after display shows 119 down to 1, and the following
                            // tick reaches the zero branch.
                            TimeCounter--;
                        }
                    }
                });
            }
        },0,1000);
    }

    /**
     * Resets the counter to 119, shows a confirmation dialog and restarts the countdown.
     */
    public void resendCode()
    {
        TimeCounter = 119;
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        TextView tvMsg= new TextView(this);
        tvMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        tvMsg.setPadding(10,30,10,10);
        tvMsg.setText("تم اعادة ارسال الرمز");

        builder1.setTitle("");
        builder1.setView(tvMsg);
        builder1.setCancelable(true);
        builder1.setNeutralButton( android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alert11 = builder1.create();
        alert11.show();
        runTimer();
    }

    public void enterCode(View view)
    {
        EditText editText = (EditText)findViewById(R.id.editTextCode);

        // Shown before the request, and both response callbacks dismiss it.
        mySpinnerDialog.show();

        HttpRequests httpRequests = new HttpRequests();
        RequestParams requestParams = new RequestParams();

        requestParams.put("type", "verifyCode");
        requestParams.put("code",editText.getText().toString());
        // The user id is read from the static PublicVariables.userId, not from the intent extras.
        requestParams.put("user_id",PublicVariables.userId);

        httpRequests.post(PublicVariables.mainUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try
                {
                    // Dismissed before parsing, so neither outcome leaves it showing.
                    mySpinnerDialog.dismiss();

                    String s = new String(responseBody, "UTF-8");
                    JSONObject responseJSON = new JSONObject(s);
                    // Only status "1" counts as success, and any other value shows the wrong-code
                    // message. A non-JSON body or a missing key throws into the catch, which shows
                    // the shared error text.
                    if (responseJSON.getString("status").equals("1"))
                    {
                        String userKey = responseJSON.getString("userKey");
                        // apply() writes to disk in the background, and the static PublicVariables
                        // copies are set in memory alongside it.
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("userKey",userKey);
                        editor.putString("user_id", PublicVariables.userId);
                        editor.putInt("selectedMunicipality",selectedMunicipality);
                        PublicVariables.userKey = userKey;
                        editor.apply();
                        PublicVariables.selectedMunicipality = selectedMunicipality;
                        Intent intent = new Intent(context,MainActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen, so backing out of MainActivity does not
                        // return here.
                        finish();
                    }
                    else {
                        TextView textViewError = (TextView)findViewById(R.id.textViewError);
                        textViewError.setText("الرقم المدخل غير صحيح يرجى التأكد من الرقم");
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    TextView textViewError = (TextView)findViewById(R.id.textViewError);
                    textViewError.setText(PublicVariables.errorMessage);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mySpinnerDialog.dismiss();
                TextView textViewError = (TextView)findViewById(R.id.textViewError);
                textViewError.setText(PublicVariables.errorMessage);
            }
        }, context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it no longer posts updates after the activity is destroyed.
        t.cancel();
    }

    /**
     * Reopens EnterNumber with the three strings received in onCreate and closes this screen;
     * onDestroy then cancels the countdown.
     */
    public void finish(View view)
    {
        Intent intent = new Intent(context,EnterNumber.class);
        intent.putExtra("userName",userName);
        intent.putExtra("userPhone",userPhone);
        intent.putExtra("userNumber",userNumber);
        startActivity(intent);
        finish();
    }
}
