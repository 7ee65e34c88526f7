// Stand-in for the badge number library's BadgeNumberManagerXiaoMi (not available here): the MIUI
// badge count rides on a notification field that does not exist off MIUI, so this does nothing.
package com.ibeiliao.badgenumberlibrary;

import android.app.Notification;

public class BadgeNumberManagerXiaoMi {
    public static void setBadgeNumber(Notification notification, int count) {
    }
}
