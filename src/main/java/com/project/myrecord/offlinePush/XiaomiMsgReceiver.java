/*
 * Receives push SDK callbacks for this vendor channel. Notification clicks and arrivals are only
 * logged. A registration result is unpacked into its command and first argument, and a successful
 * "register" command stores that argument as the registration id. The stored id is then handed to
 * ThirdPushTokenMgr, which is marked logged in, given the token and told to pass it to the IM SDK.
 */
package com.project.myrecord.offlinePush;

import android.content.Context;

import com.project.myrecord.frame.LogHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiMsgReceiver extends PushMessageReceiver {
    private static final String TAG = "XiaomiMsgReceiver";
    /**
     * Holds the last successful registration id for this receiver instance, and stays null until
     * one is received.
     */
    private String mRegId;
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        LogHelper.w(TAG, "onNotificationMessageClicked is called. ");
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        LogHelper.w(TAG, "onNotificationMessageArrived is called. ");
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogHelper.w(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Takes the first command argument, or null when the argument list is null or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        LogHelper.w(TAG, "cmd: " + command +
                " | arg: " + cmdArg1 +
                " | result: " + message.getResultCode() +
                " | reason: " + message.getReason());

        if ("register".equals(command)) {
            // A result code of 0 marks success. Any other code leaves mRegId at its current value.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;//表示获取到了regid
            }
        }
        LogHelper.w(TAG, "regId: " + mRegId);
        // This hand-off runs for every register result, whatever its command or result code, so it
        // passes whatever mRegId holds at that moment.
        ThirdPushTokenMgr.getInstance().setIsLogin(true);
        ThirdPushTokenMgr.getInstance().setThirdPushToken(mRegId);
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }
}
