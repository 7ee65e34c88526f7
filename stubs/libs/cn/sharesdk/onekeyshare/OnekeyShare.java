// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not available here; no outside
// service is reached). show(context) opens a share sheet (an AlertDialog) titled "分享" listing
// 微信, 微信朋友圈, 新浪微博, QQ, QQ空间 and then the custom entries added with setCustomerLogo.
// Picking a platform stands for a completed share: the callback's onComplete(platform, 0, empty
// map) runs on the main thread with the platform's name (Wechat, WechatMoments, SinaWeibo, QQ,
// QZone). Picking a custom entry calls its OnClickListener. Closing the sheet calls nothing. The
// shared title/text/urls/image are kept but not sent anywhere.
// Test-only hook: set the static testPlatform to a platform name and show() skips the sheet and
// completes with that platform (posted to the main looper).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    /** Test-only: when not null, show() completes at once with the platform of this name. */
    public static String testPlatform;

    private static final String[] PLATFORM_NAMES = {"Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone"};
    private static final String[] PLATFORM_LABELS = {"微信", "微信朋友圈", "新浪微博", "QQ", "QQ空间"};

    private PlatformActionListener callback;
    private final List<String> customerLabels = new ArrayList<>();
    private final List<View.OnClickListener> customerListeners = new ArrayList<>();
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;

    public OnekeyShare() {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customerLabels.add(label);
        customerListeners.add(listener);
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(final Context context) {
        if (testPlatform != null) {
            final String name = testPlatform;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    complete(name);
                }
            });
            return;
        }
        final int platformCount = PLATFORM_NAMES.length;
        String[] items = new String[platformCount + customerLabels.size()];
        System.arraycopy(PLATFORM_LABELS, 0, items, 0, platformCount);
        for (int i = 0; i < customerLabels.size(); i++) {
            items[platformCount + i] = customerLabels.get(i);
        }
        new AlertDialog.Builder(context)
                .setTitle("分享")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which < platformCount) {
                            complete(PLATFORM_NAMES[which]);
                        } else if (customerListeners.get(which - platformCount) != null) {
                            customerListeners.get(which - platformCount).onClick(new View(context));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void complete(String platformName) {
        if (callback != null) {
            callback.onComplete(new Platform(platformName), 0, new HashMap<String, Object>());
        }
    }
}
