/*
 * Shows no layout of its own: it copies three saved values into PublicVariables and routes on
 * userKey.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.weltenix.baladyat.maakom.libs.PublicVariables;

/**
 * The launcher: restores the saved sign-in into PublicVariables and opens MainActivity, or
 * EnterNumber when no key is saved.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedpreferences = getSharedPreferences(PublicVariables.myPreferences, MODE_PRIVATE);
        // With nothing saved these defaults apply, and the empty key sends the user to
        // EnterNumber.
        PublicVariables.userKey = sharedpreferences.getString("userKey", "");
        PublicVariables.userId = sharedpreferences.getString("user_id", "0");
        PublicVariables.selectedMunicipality = sharedpreferences.getInt("selectedMunicipality", 0);

        if (PublicVariables.userKey.equals("")) {
            startActivity(new Intent(this, EnterNumber.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // finish() drops Splash from the back stack, so going back from the next screen does not
        // return here.
        finish();
    }
}
