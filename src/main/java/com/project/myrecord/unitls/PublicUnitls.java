package com.project.myrecord.unitls;

import android.content.Context;

import java.util.Locale;

public class PublicUnitls {

    /**
     * dp to px, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度 (px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度 (px)
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The last segment after the final '/' of a local path or URL; "" for null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The extension of the file name without the dot, in lower case ("docx", "pdf"); "" when there
     * is none. Callers pick the file icon by comparing it with equals, so it is never null.
     */
    public static String getFileTypeStr(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
