/*
 * Reads an image address from the launching intent and hands it to Picasso, which downloads it off
 * the main thread and fills the ImageView when it is done; finish(View) closes the screen from a
 * button.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * A report's image, from the "url" extra.
 */
public class ShowImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        String url = getIntent().getExtras().getString("url");
        Picasso.with(this).load(url).into((ImageView) findViewById(R.id.imageViewReportImage));
    }

    public void finish(View V){
        finish();
    }
}
