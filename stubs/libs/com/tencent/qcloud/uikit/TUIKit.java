// Stand-in for Tencent TUIKit's TUIKit class (not available here): keeps the current user id in
// SharedPreferences and the application Context for the other TUIKit stand-ins (UIUtils).
package com.tencent.qcloud.uikit;

import android.content.Context;

public class TUIKit {
    private static final String PREFS = "tuikit_stub";
    private static final String KEY_USERID = "userid";
    private static Context appContext;

    public static void setUserid(Context context, String userid) {
        keepContext(context);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_USERID, userid).apply();
    }

    public static String getUserid(Context context) {
        keepContext(context);
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USERID, "");
    }

    /** The application Context seen by setUserid/getUserid or a SessionPanel, or null. */
    public static Context getAppContext() {
        return appContext;
    }

    public static void keepContext(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
