package com.project.myrecord.unitls;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * Returns the package name, not the launcher label. AddFollowAT passes the result to
     * PackageManager.checkPermission as the package to check, and AudioRecoderAT uses it as the
     * recordings folder name, which a package name also suits (no spaces or non-ASCII).
     */
    public static String getAppName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取版本名, e.g. "1.0". Returns "" when the package lookup fails.
     */
    public static String getAppversion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
