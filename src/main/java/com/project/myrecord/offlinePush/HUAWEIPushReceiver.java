/*
 * Receives push-service callbacks on this channel. Pass-through payloads are decoded as UTF-8 and
 * shown in the log and a toast. A new device token is handed to ThirdPushTokenMgr, which is marked
 * logged in, given the token and told to pass it to the IM SDK.
 */
package com.project.myrecord.offlinePush;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.huawei.hms.support.api.push.PushReceiver;
import com.project.myrecord.frame.LogHelper;

public class HUAWEIPushReceiver extends PushReceiver {

    private static final String TAG = "HUAWEIPushReceiver";

    /**
     * 透传消息，厂商通道回调通知
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // If decoding fails, the exception is printed and no toast appears.
            String content = new String(msg, "UTF-8");
            LogHelper.w(TAG, "收到PUSH透传消息,消息内容为:" + content);
            Toast.makeText(context, "收到PUSH透传消息,消息内容为:" + content, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 华为通道回调通知
     */
    @Override
    public void onToken(Context context, String s, Bundle bundle) {
        LogHelper.w(TAG, "onToken:" + s);
        // The same three ThirdPushTokenMgr calls, in the same order, run in each token callback of
        // these receivers.
        ThirdPushTokenMgr.getInstance().setIsLogin(true);
        ThirdPushTokenMgr.getInstance().setThirdPushToken(s);
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }
}
