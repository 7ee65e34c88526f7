// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (not available here): wraps the platform
// android.media.MediaPlayer that io.vov.vitamio.widget.VideoView hands to OnPreparedListener.
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    private final android.media.MediaPlayer player;

    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    /** Sets the playback speed (1.0f = normal); needs API 23, ignored below. */
    public void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                PlaybackParams params = player.getPlaybackParams();
                player.setPlaybackParams(params.setSpeed(speed));
            } catch (RuntimeException e) {
                // The player refused the speed; it keeps playing at its current one.
            }
        }
    }
}
