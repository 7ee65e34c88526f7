// Stand-in for Vitamio's io.vov.vitamio.widget.MediaController (not available here): the platform
// android.widget.MediaController, shown inside the container view given to the constructor (the
// app passes its RelativeLayout) instead of over the VideoView's parent.
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;

public class MediaController extends android.widget.MediaController {

    private final View container;

    public MediaController(Context context, boolean fromXml, View container) {
        super(context);
        this.container = container;
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(container != null ? container : view);
    }
}
