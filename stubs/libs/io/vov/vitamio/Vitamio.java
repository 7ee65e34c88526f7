// Stand-in for Vitamio's io.vov.vitamio.Vitamio (not available here): playback goes through the
// platform media player (see widget.VideoView), so there is nothing to initialise.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
