// Stand-in for Vitamio's io.vov.vitamio.widget.VideoView (not available here): the platform
// android.widget.VideoView (which takes the MediaController above as is), plus Vitamio's
// setVideoQuality (no effect: the platform player has no quality setting) and an
// OnPreparedListener that receives the prepared player wrapped as io.vov.vitamio.MediaPlayer.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoQuality(int quality) {
    }

    public void setOnPreparedListener(final io.vov.vitamio.MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(listener == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                listener.onPrepared(new io.vov.vitamio.MediaPlayer(mp));
            }
        });
    }
}
