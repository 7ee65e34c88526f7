/*
 * Holds per-vendor push settings as static constants: a long business id for each vendor, plus
 * string app ids and, for two vendors, app keys. The prefix on each name pairs a numeric id with
 * its string settings.
 */
package com.project.myrecord.offlinePush;

public class Constants {

    /**
     * The numeric ids are longs, and each vendor prefix has one.
     */
    public static final long HW_PUSH_BUZID = 6432L;
    public static final long XM_PUSH_BUZID = 6426L;
    public static final long OPPO_PUSH_BUZID = 6666L;
    public static final long VIVO_PUSH_BUZID = 6425L;
    public static final long MZ_PUSH_BUZID = 6424L;

    //华为推送设置厂商参数
    public static final String HW_PUSH_APPID = "YOUR_HW_PUSH_APPID"; // 替换成您的 HUAWEI 推送 appid
    //小米推送设置厂商参数
    public static final String XM_PUSH_APPID = "YOUR_XM_PUSH_APPID"; // 替换成您的 XMPUSH appid
    public static final String XM_PUSH_APPKEY = "YOUR_XM_PUSH_APPKEY"; // 替换成您的 XMPUSH appkey

    //OPPO推送设置厂商参数
    public static final String OPPO_PUSH_APPID = "YOUR_OPPO_PUSH_APPID";
    //魅族推送设置厂商参数

    public static final String MZ_PUSH_APPID = "YOUR_MZ_PUSH_APPID";
    public static final String MZ_PUSH_APPKEY = "YOUR_MZ_PUSH_APPKEY";
    //VIVO
    public static final String VIVO_PUSH_APPID = "YOUR_VIVO_PUSH_APPID";
}
