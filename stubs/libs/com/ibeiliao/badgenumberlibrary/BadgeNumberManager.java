// Stand-in for the badge number library's BadgeNumberManager (not available here): launcher icon
// badges are vendor specific, so setting one does nothing here.
package com.ibeiliao.badgenumberlibrary;

import android.content.Context;

public class BadgeNumberManager {
    private BadgeNumberManager() {
    }

    public static BadgeNumberManager from(Context context) {
        return new BadgeNumberManager();
    }

    /** No-op (0 would clear the badge). */
    public void setBadgeNumber(int number) {
    }
}
