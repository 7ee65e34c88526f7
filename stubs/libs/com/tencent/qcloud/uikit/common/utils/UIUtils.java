// Stand-in for Tencent TUIKit's UIUtils (not available here): a long toast without a Context
// argument, shown on the main thread with the Context TUIKit kept (nothing is shown before one is kept).
package com.tencent.qcloud.uikit.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.uikit.TUIKit;

public class UIUtils {
    public static void toastLongMessage(final String message) {
        final Context context = TUIKit.getAppContext();
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
