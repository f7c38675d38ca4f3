/*
 * Parses the "uri" extra into a Uri, attaches a MediaController and starts playback as soon as the
 * screen is created.
 */
package com.selretix.clothjxc;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the help video whose address the caller passes in "uri"; Back closes it.
 */
public class PlayVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        getSupportActionBar().hide();
        VideoView vv_video = findViewById(R.id.vv_video);
        // The controller gives the user play, pause and seek over the video.
        vv_video.setMediaController(new MediaController(this));
        vv_video.setVideoURI(Uri.parse(getIntent().getExtras().getString("uri")));
        vv_video.start();
    }
}
