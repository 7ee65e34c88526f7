package com.project.myrecord.offlinePush;

import android.os.Build;

import com.project.myrecord.frame.LogHelper;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;

/**
 * Keeps the vendor push token the receivers report and hands it to the IM service, with the
 * business id of the device's vendor channel (see Constants).
 */
public class ThirdPushTokenMgr {
    private static final String TAG = "ThirdPushTokenMgr";
    private static final ThirdPushTokenMgr INSTANCE = new ThirdPushTokenMgr();

    private boolean isLogin;
    private String thirdPushToken;

    public static ThirdPushTokenMgr getInstance() {
        return INSTANCE;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /** May be null (Xiaomi reports null until registration succeeds). */
    public void setThirdPushToken(String token) {
        this.thirdPushToken = token;
    }

    /**
     * Does nothing without a token, before login or on a device brand without a vendor channel.
     * The IM service rejects the token while no IM user is logged in; the result is only logged.
     */
    public void setPushTokenToTIM() {
        String token = thirdPushToken;
        if (!isLogin || token == null || token.isEmpty()) {
            LogHelper.w(TAG, "setPushTokenToTIM skipped: isLogin=" + isLogin + ", token=" + token);
            return;
        }
        long bussId;
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (brand.contains("xiaomi")) {
            bussId = Constants.XM_PUSH_BUZID;
        } else if (brand.contains("huawei") || brand.contains("honor")) {
            bussId = Constants.HW_PUSH_BUZID;
        } else if (brand.contains("meizu")) {
            bussId = Constants.MZ_PUSH_BUZID;
        } else if (brand.contains("oppo")) {
            bussId = Constants.OPPO_PUSH_BUZID;
        } else if (brand.contains("vivo")) {
            bussId = Constants.VIVO_PUSH_BUZID;
        } else {
            LogHelper.w(TAG, "setPushTokenToTIM skipped: no push channel for " + Build.MANUFACTURER);
            return;
        }
        TIMManager.getInstance().setOfflinePushToken(new TIMOfflinePushToken(bussId, token), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogHelper.w(TAG, "setOfflinePushToken failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                LogHelper.w(TAG, "setOfflinePushToken success");
            }
        });
    }
}
