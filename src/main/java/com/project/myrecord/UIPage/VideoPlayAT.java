/*
 * Plays the video whose address comes in the "videoPath" intent extra in the layout's VideoView,
 * with a standard MediaController attached for playback controls.
 */
package com.project.myrecord.UIPage;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.project.myrecord.R;
import com.project.myrecord.frame.BaseActivity.BaseActivity;

public class VideoPlayAT extends BaseActivity {
    VideoView video;
    @Override
    protected int setContentViewId() {
        return R.layout.activity_video_play_at;
    }

    @Override
    protected void initiView() {
        String videoPath = getIntent().getStringExtra("videoPath");
        video= (VideoView) findViewById(R.id.video);
        video.setVideoURI(Uri.parse(videoPath));
        MediaController mc=new MediaController(mContext);
        // Playback starts before the controller is attached; the controller only adds the
        // on-screen controls.
        video.start();
        video.setMediaController(mc);
    }

    @Override
    protected void bindData() {

    }
}
