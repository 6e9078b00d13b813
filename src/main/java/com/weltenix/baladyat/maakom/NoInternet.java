/*
 * Displays a fixed notice screen, applying the bundled font to its note text and button; the
 * View-taking finish method closes it and fits the signature used by layout click handlers.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NoInternet extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/main_font.otf");
        TextView txt = (TextView) findViewById(R.id.txtNote);
        Button btn = (Button) findViewById(R.id.btnFinish);
        txt.setTypeface(type);
        btn.setTypeface(type);
    }

    public void finish(View V){
        finish();
    }
}
