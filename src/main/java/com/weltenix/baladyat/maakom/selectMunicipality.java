/*
 * Shows the municipality selection layout. The code here only sets the layout and closes the
 * screen through finish(View).
 */
package com.weltenix.baladyat.maakom;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class selectMunicipality extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_municipality);
    }

    public void finish(View view) {

        finish();
    }
}
