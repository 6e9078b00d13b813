/*
 * Registers a resident by collecting a national number, a two-part identity card number, a phone
 * number and a municipality, then asking the server to verify them. On creation it prefills fields
 * from intent extras, applies a bundled font, builds a loading dialog and requests the
 * municipality list, which fills the spinner and a parallel list of ids. The login button
 * validates input locally and posts it. On a "1" status it stores the returned user id and moves
 * to EnterCode with the entered data. The visitor button skips verification and opens
 * MainActivity, and both paths read selectedMunicipality, which the spinner listener keeps in step
 * with the loaded list.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltenix.baladyat.maakom.libs.HttpRequests;
import com.weltenix.baladyat.maakom.libs.PublicVariables;
import com.weltenix.baladyat.maakom.obj.Municipalities;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class EnterNumber extends Activity {
    Context context = this;
    SharedPreferences sharedpreferences;
    /**
     * These values are forwarded to EnterCode after a successful check; userName is only ever
     * filled from the launching intent, while phone and number are overwritten by the submitted
     * text.
     */
    String userName = "";
    String userPhone = "";
    String userNumber = "";

    /**
     * municipalityList and municipalityStrings are parallel: index i in both is the same
     * municipality, and spinner positions index into them.
     */
    ArrayList<Municipalities> municipalityList = new ArrayList<>();
    ArrayList<String> municipalityStrings = new ArrayList<>();
    /**
     * Holds a server municipality id, not a spinner position; it stays 0 until the list arrives.
     */
    int selectedMunicipality = 0;
    Spinner SpinnerSelectMunicipality;

    /**
     * Loading dialog shown only while the verification request is running; the municipality fetch
     * does not use it.
     */
    Dialog mySpinnerDialog;

    Typeface type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_number);
        type = Typeface.createFromAsset(getAssets(),"fonts/main_font.otf");
        Bundle extras = getIntent().getExtras();
        // When the intent carries extras, the national number and phone fields are prefilled with
        // the earlier values.
        if(extras !=null)
        {
            userName = extras.getString("userName");
            userPhone = extras.getString("userPhone");
            userNumber = extras.getString("userNumber");

            final EditText editTextUserNumber = (EditText)findViewById(R.id.editTextUserNumber);
            final EditText editTextUserPhone = (EditText)findViewById(R.id.editTextUserPhone);
            editTextUserNumber.setText(userNumber);
            editTextUserPhone.setText(userPhone);

        }
        // Views are looked up again outside the branch so that focus and font styling run whether
        // or not extras exist.
        EditText editTextUserNumber = (EditText)findViewById(R.id.editTextUserNumber);
        EditText editTextcard_num1 = (EditText)findViewById(R.id.card_num1);
        EditText editTextcard_num2 = (EditText)findViewById(R.id.card_num2);
        EditText editTextUserPhone = (EditText)findViewById(R.id.editTextUserPhone);
        TextView TxtInterData = (TextView)findViewById(R.id.TxtInterData);
        TextView TxtNameData = (TextView)findViewById(R.id.TxtNameData);
        TextView TxtNumberIdData = (TextView)findViewById(R.id.TxtNumberIdData);
        TextView TxtPhoneData = (TextView)findViewById(R.id.TxtPhoneData);
        TextView TxtNote = (TextView)findViewById(R.id.TxtNote);
        TextView TxtMunicipalityData = (TextView)findViewById(R.id.TxtMunicipalityData);
        SpinnerSelectMunicipality = (Spinner)findViewById(R.id.SpinnerSelectMunicipality);
        TextView textViewError = (TextView)findViewById(R.id.textViewError);
        TextView TxtNote2 = (TextView)findViewById(R.id.TxtNote2);
        Button btnLogin = (Button)findViewById(R.id.btnLogin);
        Button btnVisitor = (Button)findViewById(R.id.btnVisitor);

        editTextUserNumber.requestFocus();


        editTextUserPhone.setTypeface(type);
        TxtMunicipalityData.setTypeface(type);
        TxtInterData.setTypeface(type);
        TxtNameData.setTypeface(type);
        TxtNumberIdData.setTypeface(type);
        TxtPhoneData.setTypeface(type);
        TxtNote.setTypeface(type);
        textViewError.setTypeface(type);
        TxtNote2.setTypeface(type);
        btnLogin.setTypeface(type);
        btnVisitor.setTypeface(type);

        // Resets the shared user id so an earlier value does not carry over; only a "1"
        // verification response replaces it, and visitors keep "0".
        PublicVariables.userId = "0";

        // A title-less dialog with the loading layout; being cancelable, the back key can dismiss
        // it while a request is still running.
        mySpinnerDialog = new Dialog(context);
        mySpinnerDialog.getWindow().getCurrentFocus();
        mySpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySpinnerDialog.setContentView(R.layout.layout_loading);
        mySpinnerDialog.setCancelable(true);
        mySpinnerDialog.setOwnerActivity((Activity) context);

        sharedpreferences = getSharedPreferences(PublicVariables.myPreferences, MODE_PRIVATE);
        // Called last so SpinnerSelectMunicipality is already assigned when the response callback
        // fills it.
        getMunicipalities();
    }


    /**
     * Click handler for the login button; the button is disabled first to block repeat taps, and
     * every branch below, including both callbacks, enables it again.
     */
    public void enterNumber(View v)
    {
        Button btnLogin = (Button)findViewById(R.id.btnLogin);
        btnLogin.setEnabled(false);
        EditText card_num1 = (EditText)findViewById(R.id.card_num1);
        EditText card_num2 = (EditText)findViewById(R.id.card_num2);
        EditText editTextUserNumber = (EditText)findViewById(R.id.editTextUserNumber);
        EditText editTextUserPhone = (EditText)findViewById(R.id.editTextUserPhone);
        TextView textViewError = (TextView)findViewById(R.id.textViewError);
        // Checks run in order and only the first failure is shown; for example, all fields filled
        // but a national number of "12345" fails the second check.
        if(card_num1.length() == 0 || card_num2.length() == 0 || editTextUserNumber.getText().length() == 0 || editTextUserPhone.getText().length() == 0 )
        {
            btnLogin.setEnabled(true);
            textViewError.setText("يجب تعبئة جميع الحقول");
        }
        else if (editTextUserNumber.getText().length() != 10)
        {
            btnLogin.setEnabled(true);
            textViewError.setText("يجب أن يكون الرقم الوطني من عشرة خانات");
        }
        else if (card_num1.length() != 3 || card_num2.length() != 3 )
        {
            btnLogin.setEnabled(true);
            textViewError.setText("يجب أن قسمي رقم الهوية من ثلاثة خانات");
        }
        else if (editTextUserPhone.getText().length() != 10)
        {
            btnLogin.setEnabled(true);
            textViewError.setText("يجب أن يكون رقم الهاتف من عشرة خانات");
        }
        else
        {
            HttpRequests http;
            http = new HttpRequests();
            RequestParams params = new RequestParams();
            params.put("type","enterNumber");
            params.put("phone",editTextUserPhone.getText().toString());
            // The parts are joined second part first: card_num1 "123" and card_num2 "456" send
            // "456/123".
            params.put("card_number",card_num2.getText().toString()+"/"+card_num1.getText().toString());
            params.put("userNumber",editTextUserNumber.getText().toString());
            // Sends 0 if the municipality list has not loaded yet.
            params.put("municipality_id",selectedMunicipality);
            // Saved into fields so the callback forwards the values that were submitted, even if
            // the user edits the inputs meanwhile.
            userPhone = editTextUserPhone.getText().toString();
            userNumber = editTextUserNumber.getText().toString();
            // Shown before posting and dismissed in both the success and failure callbacks.
            mySpinnerDialog.show();
            http.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        Button btnLogin = (Button)findViewById(R.id.btnLogin);
                        // The button and dialog are restored before parsing so a malformed
                        // response cannot leave the screen locked.
                        btnLogin.setEnabled(true);
                        mySpinnerDialog.dismiss();
                        String resultString = new String(response, "UTF-8");
                        JSONObject resultObject = new JSONObject(resultString);
                        String status = resultObject.getString("status");
                        // On success the activity finishes after starting EnterCode, so back does
                        // not return here; statuses other than "1" and "-2" show no message.
                        if(status.equals("1"))
                        {
                            PublicVariables.userId = resultObject.getString("id");
                            Intent intent = new Intent(context, EnterCode.class);
                            intent.putExtra("userName",userName);
                            intent.putExtra("userPhone",userPhone);
                            intent.putExtra("userNumber",userNumber);
                            intent.putExtra("selectedMunicipality",selectedMunicipality);
                            startActivity(intent);
                            finish();
                        }
                        else  if(status.equals("-2"))
                        {
                            TextView textViewError = (TextView)findViewById(R.id.textViewError);
                            textViewError.setText("الرقم الوطني ورقم الهوية غير متطابق!");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        TextView textViewError = (TextView)findViewById(R.id.textViewError);
                        textViewError.setText(PublicVariables.errorMessage);
                    }
                }
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    Button btnLogin = (Button)findViewById(R.id.btnLogin);
                    btnLogin.setEnabled(true);
                    mySpinnerDialog.dismiss();
                    TextView textViewError = (TextView)findViewById(R.id.textViewError);
                    textViewError.setText(PublicVariables.errorMessage);
                }
            },EnterNumber.this);
        }

    }


    /**
     * Copies the current municipality id into PublicVariables for MainActivity and finishes this
     * screen without any server check.
     */
    public void enterVisitor(View v)
    {
        PublicVariables.selectedMunicipality = selectedMunicipality;
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }


    /**
     * Requests the municipality list and rebuilds the spinner from it; it does not touch the login
     * button or the loading dialog.
     */
    public void getMunicipalities(){
        HttpRequests http;
        http = new HttpRequests();
        final RequestParams params = new RequestParams();
        params.put("type","getMunicipality");
        http.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String resultString = new String(responseBody, "UTF-8");
                    JSONObject resultObject = new JSONObject(resultString);
                    String status = resultObject.getString("status");
                    if(status.equals("1"))
                    {
                        JSONArray jsonArray = resultObject.getJSONArray("municipalities");
                        // Both lists are cleared before refilling so they stay parallel and do not
                        // accumulate duplicates across calls.
                        municipalityList.clear();
                        municipalityStrings.clear();
                        int z=0;
                        for(z=0;z<jsonArray.length();z++)
                        {
                            JSONObject municipalities = (JSONObject) jsonArray.get(z);
                            // A JSON entry missing "id" or "name" throws and ends the loop,
                            // leaving the entries added so far and no adapter.
                            municipalityList.add(new Municipalities(municipalities.getInt("id"),municipalities.getString("name")));
                            municipalityStrings.add(municipalities.getString("name"));
                        }
                        // After the loop z equals the array length, so this runs only for a
                        // non-empty list; an empty list leaves the spinner without an adapter and
                        // the selection unchanged.
                        if(z>0) {
                            // Defaults to the first id because the spinner initially shows
                            // position 0.
                            selectedMunicipality = municipalityList.get(0).getId();
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, municipalityStrings);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            SpinnerSelectMunicipality.setAdapter(adapter);
                            SpinnerSelectMunicipality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                    // The adapter was built from municipalityStrings, so a
                                    // position maps to the id at the same index in
                                    // municipalityList.
                                    selectedMunicipality = municipalityList.get(position).getId();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {
                                }

                            });
                        }


                    }
                }catch (Exception e)
                {
                    // Parse errors show the generic message; the spinner keeps whatever adapter it
                    // had before.
                    e.printStackTrace();
                    TextView textViewError = (TextView)findViewById(R.id.textViewError);
                    textViewError.setText(PublicVariables.errorMessage);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                TextView textViewError = (TextView)findViewById(R.id.textViewError);
                textViewError.setText(PublicVariables.errorMessage);
            }
        }, context);
    }
}
