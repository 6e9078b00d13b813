/*
 * Fetches the signed-in user's name, ID number and phone from the server when the screen opens and
 * shows them, and offers phone editing and logout. onCreate builds a cancelable loading dialog
 * before calling getUserData, which posts a "userProfile" request with the id and key held in
 * PublicVariables. The three text views are filled only when the reply's status is "1". edit_phone
 * reads those same text views back, so it passes whatever they show at that moment. logout clears
 * the stored key, id and municipality and restarts at Splash.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenix.baladyat.maakom.libs.HttpRequests;
import com.weltenix.baladyat.maakom.libs.PublicFunctions;
import com.weltenix.baladyat.maakom.libs.PublicVariables;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserProfile extends Activity {
    Context context =this;
    /**
     * Loading dialog shown while the profile request runs; each response callback dismisses it.
     */
    Dialog mySpinnerDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        new PublicFunctions().overrideFonts(context,findViewById(R.id.mainView));
        mySpinnerDialog = new Dialog(context);
        mySpinnerDialog.getWindow().getCurrentFocus();
        mySpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySpinnerDialog.setContentView(R.layout.layout_loading);
        mySpinnerDialog.setCancelable(true);
        mySpinnerDialog.setOwnerActivity((Activity) context);
        // Called last because getUserData shows the dialog built just above.
        getUserData();
    }
    /**
     * HttpRequests.post adds a "val" parameter, and when there is no connection it opens
     * NoInternet instead of sending. In that case neither callback runs, and the dialog stays up
     * until the user cancels it.
     */
    public void getUserData(){
        mySpinnerDialog.show();
        HttpRequests httpRequests=new HttpRequests();
        RequestParams params = new RequestParams();
        params.put("type","userProfile");
        params.put("id", PublicVariables.userId);
        params.put("user_key", PublicVariables.userKey);

        mySpinnerDialog.show();
        httpRequests.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess( int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Dismissing the spinner comes first so that it also closes when decoding or
                    // parsing throws.
                    mySpinnerDialog.dismiss();
                    // Any exception from decoding, JSON parsing or a missing key lands in the
                    // catch below and shows the error toast.
                    String response = new String(responseBody, "UTF-8");
                    JSONObject  jsonObject = new JSONObject(response);

                    // Any other status leaves the views unchanged and shows no message.
                    if( jsonObject.getString("status").equals("1")) {
                        TextView name=(TextView) findViewById(R.id.textViewName);
                        TextView idNumber=(TextView) findViewById(R.id.textViewIdNumber);
                        TextView phone=(TextView) findViewById(R.id.textViewPhone);
                        // The fields are set one at a time, so a reply with a name but no
                        // "id_number" fills the name and then throws, leaving the other two views
                        // unchanged.
                        name.setText(jsonObject.getString("name"));
                        idNumber.setText(jsonObject.getString("id_number"));
                        phone.setText(jsonObject.getString("phone"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network and HTTP errors close the dialog and show the same shared error message.
                mySpinnerDialog.dismiss();
                Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
            }
        },context);
    }
    /**
     * Takes a View so it can serve as a click handler; it only closes the screen.
     */
    public void finish(View view) {
        finish();
    }

    /**
     * A new phone goes through EnterNumber and EnterCode again, with the shown numbers filled in.
     */
    public void edit_phone(View view) {
        Intent intent = new Intent(context, EnterNumber.class);
        // The extras carry the text currently shown, under the keys userNumber and userPhone.
        intent.putExtra("userNumber", ((TextView) findViewById(R.id.textViewIdNumber)).getText().toString());
        intent.putExtra("userPhone", ((TextView) findViewById(R.id.textViewPhone)).getText().toString());
        startActivity(intent);
    }

    /**
     * Empties the stored key and id and resets the municipality to 0. In memory, only
     * PublicVariables.userKey is reset here.
     */
    public void logout(View view) {
        SharedPreferences settings=getSharedPreferences(PublicVariables.myPreferences,MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("userKey","");
        editor.putString("user_id","");
        editor.putInt("selectedMunicipality",0);
        PublicVariables.userKey="";
        editor.apply();
        startActivity(new Intent(context,Splash.class));
        // Closing this screen means Back from Splash does not return to the profile.
        finish();
    }
}
