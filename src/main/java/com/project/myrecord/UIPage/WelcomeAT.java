/*
 * Decides at startup whether to open the login screen or the main screen. With no stored password
 * it goes straight to LoginAT. Otherwise it logs in again with the stored phone and password
 * through AppLogin; on success it saves the UserSig, asks for the user's own info with GetMyInfo
 * and starts the IM login. The GetMyInfo reply sets offline push, saves four notification settings
 * and the raw reply, then opens MainActivity. A non-zero code, a parse error, or a failed request
 * in either step opens LoginAT instead; every branch that opens a screen also finishes this one.
 */
package com.project.myrecord.UIPage;

import android.content.Intent;

import com.project.myrecord.R;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.Volley.WebHelper;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 空页面，区分登录页面与已经登录的主页面
 */

public class WelcomeAT extends BaseActivity {
    @Override
    protected int setContentViewId() {
        return R.layout.activity_welcome_at;
    }

    @Override
    protected void initiView() {
    }

    @Override
    protected void bindData() {
        String Phone = AppConfig.getUserphone(mContext);
        String PassWord = AppConfig.getPwd(mContext);
        // A null or empty password means no automatic login is tried.
        if (PassWord == null || PassWord.equals("")) {
            startActivity(new Intent(mContext, LoginAT.class));
            finish();
        } else {
            // This activity is the listener, and replies are told apart by their method name in
            // RequestFinish.
            WebHelper webHelper = new WebHelper(mContext, this);
            Map<String, String> param = new HashMap<>();
            param.put("Method", "AppLogin");
            param.put("Phone", Phone);
            param.put("LoginType", "1");
            param.put("Password", PassWord);
            webHelper.RequestPostString("Login.ashx", param);
        }
    }

    @Override
    public void RequestFinish(String method, String response) {
        if (method.equals("AppLogin")) {
            try {
                JSONObject jo = new JSONObject(response);
                int result = jo.getInt("code");
                if (result == 0) {
                    // The login reply's data object must contain UserSig; a missing key or a
                    // non-object data throws and sends the user to login.
                    JSONObject message = (JSONObject) jo.get("data");
                    String usersig = message.getString("UserSig");
                    AppConfig.setUserSig(mContext, usersig);
                    //登录成功后拉取自己的信息
                    getMyifo(AppConfig.getUserid(mContext));
                    //登录im服务
                    AppConfig.LoginIM(mContext, AppConfig.getUserid(mContext));

                } else {
                    startActivity(new Intent(mContext, LoginAT.class));
                    finish();
                }
            } catch (Exception e) {
                startActivity(new Intent(mContext, LoginAT.class));
                finish();
            }
        } else if (method.equals("GetMyInfo")) {
            try {
                JSONObject jo = new JSONObject(response);
                int result = jo.getInt("code");
                if (result == 0) {
                    JSONObject message = (JSONObject) jo.get("data");
                    // Offline push is turned off when do-not-disturb is "1" or chat notice is "0";
                    // for example, DisturbMode "0" with ChatNotice "1" turns it on.
                    if (message.getString("DisturbMode").equals("1") || message.getString("ChatNotice").equals("0")) {
                        //关闭，离线推送
                        TIMOfflinePushSettings doNotDisturb = new TIMOfflinePushSettings();
                        doNotDisturb.setEnabled(false);//关闭推送
                        TIMManager.getInstance().setOfflinePushSettings(doNotDisturb);
                    } else {
                        //开启
                        TIMOfflinePushSettings doNotDisturb = new TIMOfflinePushSettings();
                        doNotDisturb.setEnabled(true);//开启推送
                        TIMManager.getInstance().setOfflinePushSettings(doNotDisturb);
                    }
                    // Each setting is stored as true only when its field is exactly "1"; any other
                    // value stores false.
                    AppConfig.setSetting_dont_disturb_KEY(mContext, message.getString("DisturbMode").equals("1"));//免打扰
                    AppConfig.setSetting_shisper_KEY(mContext, message.getString("ChatNotice").equals("1"));//消息通知
                    AppConfig.setSetting_comment_KEY(mContext, message.getString("CommentNotice").equals("1"));//朋友圈评论
                    AppConfig.setSetting_sound_vibration_KEY(mContext, message.getString("SoundShock").equals("1"));//声音与震动

                    // The whole reply, not only its data object, is saved as the stored user info.
                    AppConfig.setMyinfoKey(mContext, response.toString());
                    startActivity(new Intent(mContext, MainActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(mContext, LoginAT.class));
                    finish();
                }
            } catch (Exception e) {
                startActivity(new Intent(mContext, LoginAT.class));
                finish();
            }
        }
    }

    @Override
    public void RequestFailed(String method, String response) {
        // A failed or erroring request, in either the login or the info step, also falls back to
        // the login screen.
        startActivity(new Intent(mContext, LoginAT.class));
        finish();
    }

    @Override
    public void RequestError(String method, String response) {
        startActivity(new Intent(mContext, LoginAT.class));
        finish();
    }

    //获取自己信息
    private void getMyifo(String userid) {
        // Posts GetMyInfo to My.ashx; its reply is handled in the GetMyInfo branch of
        // RequestFinish.
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> param = new HashMap<>();
        param.put("Method", "GetMyInfo");
        param.put("UserID", userid);
        webHelper.RequestPostString("My.ashx", param);
    }
}
