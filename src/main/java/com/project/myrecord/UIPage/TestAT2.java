/*
 * Loads one remote video into the platform VideoView with a platform MediaController. No start()
 * call is made here, so playback begins only from the controller. When playback ends, the player
 * is rewound but not restarted.
 */
package com.project.myrecord.UIPage;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.project.myrecord.R;

public class TestAT2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_at2);

        VideoView videoView = findViewById(R.id.surface_view);

        videoView.setVideoURI(Uri.parse("https://media.example/UploadFile/groupIcon/2019/3/bf887d7a-efb8-4e01-ade5-d69d42cb78e8.mp4"));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error to VideoView's own default handling.
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // 播放结束后回到开头
                mediaPlayer.seekTo(0);
            }
        });
        // The controller is attached after the listeners; it supplies the play, pause and seek
        // controls for this view.
        MediaController localMediaController = new MediaController(this);
        videoView.setMediaController(localMediaController);
    }
}
