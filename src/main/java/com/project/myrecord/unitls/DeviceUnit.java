/*
 * Static helpers returning the Android release string and device model from android.os.Build.
 */
package com.project.myrecord.unitls;

import android.os.Build;

public class DeviceUnit {

    /**
     * 获取系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }


    public static String getSystemModel() {
        return Build.MODEL;
    }


}
