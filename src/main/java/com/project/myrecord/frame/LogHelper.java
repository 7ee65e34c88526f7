package com.project.myrecord.frame;

import android.util.Log;

/**
 * 日志输出. Messages may be null (e.g. VolleyError.getMessage()), so they are passed through
 * String.valueOf before reaching Log.
 */
public final class LogHelper {
    private static final String TAG = "MyRecord";

    private LogHelper() {
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag == null ? TAG : tag, String.valueOf(msg));
    }
}
