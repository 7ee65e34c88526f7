/*
 * Plays one remote video with the Vitamio VideoView, with a Vitamio MediaController anchored to
 * the rela layout. Playback starts right after the path and controller are set, and the prepared
 * callback sets normal speed 1.0.
 */
package com.project.myrecord.UIPage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.project.myrecord.R;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

public class TestAT extends Activity {

    RelativeLayout rela;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_at);

        Vitamio.isInitialized(getApplicationContext());

        rela = findViewById(R.id.rela);

        VideoView mVideoView = findViewById(R.id.surface_view);

        // The controller takes rela as its anchor view, so rela must be looked up before this
        // line.
        io.vov.vitamio.widget.MediaController localMediaController = new io.vov.vitamio.widget.MediaController(this, true, rela);

        mVideoView.setVideoPath("https://media.example/UploadFile/groupIcon/2019/3/bf887d7a-efb8-4e01-ade5-d69d42cb78e8.mp4");
        mVideoView.setMediaController(localMediaController);

        mVideoView.start();
        mVideoView.setVideoQuality(-16);

        // The listener is registered after start(); its only effect is to set the playback speed
        // to 1.0 once the player reports prepared.
        mVideoView.setOnPreparedListener(new io.vov.vitamio.MediaPlayer.OnPreparedListener() {
            public void onPrepared(io.vov.vitamio.MediaPlayer player) {
                player.setPlaybackSpeed(1.0f);
            }
        });
    }
}
