/*
 * Streams the video at the intent's URL into a VideoView, with a MediaController for play, pause
 * and seeking; finish(View) closes the screen.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A report's video, from the "url" extra, with media controls.
 */
public class ShowVideo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);

        VideoView videoView = (VideoView) findViewById(R.id.videoViewReport);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("url")));
        // start() only asks for playback, which begins once the VideoView has prepared the source.
        videoView.start();
    }

    public void finish(View V){
        finish();
    }
}
