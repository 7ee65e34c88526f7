/*
 * Stores app settings and the signed-in user's data in a private SharedPreferences file and
 * exposes them through static getters and setters. initInstance must run before any of them, since
 * each one reads the static preference field that only the constructor assigns. The constructor
 * runs once per process through initInstance and writes the service URL and both timeouts on every
 * start, overwriting any values saved earlier. The class also attaches the JavaScript bridge to
 * WebViews showing this app's pages and logs the user into Tencent IM with the stored signature.
 */
package com.project.myrecord.frame;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.qcloud.uikit.TUIKit;

public class AppConfig
{
    /**
     * Unlike the web URL, this key gets no value in the constructor, so getPicUrl returns null
     * until setPicUrl is called.
     */
    static final String PICURL_KEY = "APPCONFIG_PICURL_KEY";
    //访问接口链接地址
    static final String WEBSURL_KEY = "APPCONFIG_WEBSURL_KEY";
    //sock连接超时时间key
    static final String SOCKTIMEOUT_KEY = "APPCONFIG_SOCKTIMEOUT_KEY";
    //connect连接超时时间
    static final String CONNECTTIMEOUT_KEY = "APPCONFIG_CONNECTTIMEOUT_KEY";
    //用户id
    static final String USERID_KEY = "USERID_KEY";
    //IM USER SIG
    static final String USER_SIG = "USER_SIG";
    //密码
    static final String PWD_KEY = "PWD_KEY";
    //存储当前用户信息
    static final String MYINFO_KEY = "MYINFO_KEY";
    //存储用户手机号
    static final String USERPHONE = "user_phone";
    //存储设置是否允许评论
    static final String setting_comment_KEY = "setting_comment_KEY";
    //存储设置是否免打扰
    static final String setting_dont_disturb_KEY = "setting_dont_disturb_KEY";
    static final String setting_shisper_KEY = "setting_shisper_KEY";
    //存储是否声音震动
    static final String setting_sound_vibration_KEY = "setting_sound_vibration_KEY";
    //本应用网页的地址,只有这里的网页能调用js接口adr
    static final String WEBPAGE_URL = "https://www.notesapp.example/";

    /**
     * Holds the single instance created by initInstance; it is used only to tell whether the
     * constructor has already run.
     */
    private static  AppConfig appConfig;
    private static SharedPreferences preference;

    public AppConfig(Context context)
    {
        // Assigns the shared static field read by every accessor, so building another instance
        // re-points all of them at the same file.
        preference = context.getSharedPreferences("appConfigXml", Context.MODE_PRIVATE);
        setWebsUrl(context, "https://www.service.example/RecApi/");
        // Both timeouts are written as 10000 here, so after initInstance getSockTimeOut and
        // getConnectTimeOut return 10000. Their 30000 fallbacks apply only when a key is absent.
        setSockTimeOut(context , 10000);
        setConnectTimeOut(context , 10000);
    }

    public static void initInstance(Context context)
    {
        // Only the first call builds the instance; later calls with another context keep the
        // original preferences and do not rewrite the defaults.
        if (appConfig == null)
            appConfig = new AppConfig(context);
    }

    public static String getPicUrl(Context mContext)
    {
        // Returns null when nothing was stored, after logging a warning.
        String picUrl = preference.getString(PICURL_KEY, null);
        if (picUrl == null)
        {
            LogHelper.w("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
        }
        return picUrl;
    }

    public static void setPicUrl(Context mContext, String picUrl)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(PICURL_KEY, picUrl);
        // commit blocks until the value is written to disk; its boolean result is not checked here
        // or in the other setters.
        editor.commit();
    }

    public static String getWebsURL(Context mContext)
    {
        String websUrl = preference.getString(WEBSURL_KEY, null);
        if (websUrl == null)
        {
            LogHelper.w("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
        }
        return websUrl;
    }

    public static int getSockTimeOut(Context mContext)
    {
        return preference.getInt(SOCKTIMEOUT_KEY , 30000);
    }

    public static int getConnectTimeOut(Context mContext)
    {
        return preference.getInt(CONNECTTIMEOUT_KEY , 30000);
    }

    public static void setWebsUrl(Context mContext , String websUrl)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(WEBSURL_KEY, websUrl);
        editor.commit();
    }

    public static void setSockTimeOut(Context mContext , int timeout)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(SOCKTIMEOUT_KEY, timeout);
        editor.commit();
    }

    public static void setConnectTimeOut(Context mContext , int timeout)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(CONNECTTIMEOUT_KEY, timeout);
        editor.commit();
    }

    public static String getUserid(Context mContext)
    {
        // A missing user id comes back as an empty string rather than null, so the null branch
        // below is not reached through the default.
        String str = preference.getString(USERID_KEY, "");
        if (str == null)
        {
            LogHelper.w("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
        }
        return str;
    }

    public static void setUserid(Context mContext , String userid)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(USERID_KEY, userid);
        editor.commit();

        // The same id is also handed to TUIKit, which keeps its user in step with the stored one.
        TUIKit.setUserid(mContext, userid);
    }

    public static String getUserSig(Context mContext)
    {
        String str = preference.getString(USER_SIG, "");
        if (str == null)
        {
            LogHelper.w("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
        }
        return str;
    }

    public static void setUserSig(Context mContext , String userSig)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(USER_SIG, userSig);
        editor.commit();
    }

    public static String getPwd(Context mContext)
    {
        String str = preference.getString(PWD_KEY, "");
        if (str == null)
        {
            LogHelper.w("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
        }
        return str;
    }

    public static void setPwd(Context mContext , String pwd)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(PWD_KEY, pwd);
        editor.commit();
    }

    public static String getMyinfoKey(Context mContext)
    {
        // Unlike the other user fields, the stored info defaults to null when it is absent.
        String info = preference.getString(MYINFO_KEY, null);
        if (info == null)
        {
            LogHelper.w("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
        }
        return info;
    }

    public static void setMyinfoKey(Context mContext, String info)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(MYINFO_KEY, info);
        editor.commit();
    }

    public static String getUserphone(Context mContext)
    {
        String phone = preference.getString(USERPHONE, "");
        if (phone == null)
        {
            LogHelper.w("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
        }
        return phone;
    }

    public static void setUserphone(Context mContext, String phone)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(USERPHONE, phone);
        editor.commit();
    }

    public static Boolean getSetting_comment_KEY(Context mContext)
    {
        // All four settings switches default to true when they have never been saved.
        Boolean b = preference.getBoolean(setting_comment_KEY, true);
        if (b == null)
        {
            LogHelper.w("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
        }
        return b;
    }

    public static void setSetting_comment_KEY(Context mContext, Boolean setting_comment)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(setting_comment_KEY, setting_comment);
        editor.commit();
    }


    public static Boolean getSetting_dont_disturb_KEY(Context mContext)
    {
        Boolean b = preference.getBoolean(setting_dont_disturb_KEY, true);
        if (b == null)
        {
            LogHelper.w("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
        }
        return b;
    }

    public static void setSetting_dont_disturb_KEY(Context mContext, Boolean setting_comment)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(setting_dont_disturb_KEY, setting_comment);
        editor.commit();
    }

    public static Boolean getSetting_shisper_KEY(Context mContext)
    {
        Boolean b = preference.getBoolean(setting_shisper_KEY, true);
        if (b == null)
        {
            LogHelper.w("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
        }
        return b;
    }

    public static void setSetting_shisper_KEY(Context mContext, Boolean setting_comment)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(setting_shisper_KEY, setting_comment);
        editor.commit();
    }

    public static Boolean getsetting_sound_vibration_KEY(Context mContext)
    {
        Boolean b = preference.getBoolean(setting_sound_vibration_KEY, true);
        if (b == null)
        {
            LogHelper.w("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
        }
        return b;
    }

    public static void setSetting_sound_vibration_KEY(Context mContext, Boolean setting_comment)
    {
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(setting_sound_vibration_KEY, setting_comment);
        editor.commit();
    }


    //js接口adr只挂给本应用的网页,打开或跳到其它网页时去掉
    public static void setJsInterface(WebView webview, Object obj, String url)
    {
        // The check is a prefix match on WEBPAGE_URL, and the bridge is registered under the name
        // "adr"; a null url takes the remove branch too.
        if (url != null && url.startsWith(WEBPAGE_URL))
            webview.addJavascriptInterface(obj, "adr");
        else
            webview.removeJavascriptInterface("adr");
    }

    //登录IM
    public static void LoginIM(Context mContext,String userid)
    {
        // Logs in with the signature saved by setUserSig, so that value must be stored before this
        // call.
        TIMManager.getInstance().login(userid, getUserSig(mContext), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // The failure code and description are dropped; the user sees only a short toast.
                Toast.makeText(mContext, "登录IM失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                // Offline push is switched on only after the login succeeds.
                TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
                settings.setEnabled(true);
                TIMManager.getInstance().setOfflinePushSettings(settings);
            }
        });
    }
}
