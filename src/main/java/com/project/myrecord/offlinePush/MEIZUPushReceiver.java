/*
 * Receives push SDK callbacks for this vendor channel, and almost every one either logs or defers
 * to the base class. Only onRegisterStatus acts: it takes the push id from the registration status
 * and passes it to ThirdPushTokenMgr with the same three-call sequence as the other vendor
 * receivers. The empty registration, subscription and switch callbacks leave the SDK's default
 * behaviour unchanged.
 */
package com.project.myrecord.offlinePush;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.project.myrecord.frame.LogHelper;

public class MEIZUPushReceiver extends MzPushMessageReceiver {
    private static final String TAG = "MEIZUPushReceiver";
    @Override
    public void onMessage(Context context, String s) {
        LogHelper.w(TAG, "onMessage method1 msg = " + s);

    }
    @Override
    public void onMessage(Context context, String s, String s1) {
        LogHelper.w(TAG, "onMessage method2 msg = " + s + ", platformExtra = " + s1);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        // The intent's extras are converted to a string for the log only.
        LogHelper.w(TAG, "flyme3 onMessage = " + intent.getExtras().toString());
    }

    /**
     * No token is taken here. The push id reaches ThirdPushTokenMgr through onRegisterStatus
     * instead.
     */
    @Override
    public void onRegister(Context context, String s) {
        //调用PushManager.register(context)方法后，会在此回调注册状态
        //应用在接受返回的pushid
    }

    @Override
    public void onUnRegister(Context context, boolean b) {
        //调用PushManager.unRegister(context)方法后，会在此回调反注册状态
        //应用在接受返回的unRegisterStatus
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        //检查通知栏和透传消息开关状态回调
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        //新版订阅回调
        LogHelper.w(TAG, "onRegisterStatus token = " + registerStatus.getPushId());
        ThirdPushTokenMgr.getInstance().setIsLogin(true);
        ThirdPushTokenMgr.getInstance().setThirdPushToken(registerStatus.getPushId());
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // Calling the base class keeps the library's default notification builder handling.
        super.onUpdateNotificationBuilder(pushNotificationBuilder);
        //重新编辑通知栏消息；isUpdateNotificationBuilder()返回true时，消息推送到达客户端时回调
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage message) {
        //点击通知栏消息回调
        LogHelper.w(TAG, "onNotificationClicked");

    }

    /**
     * Arrival, deletion and notify-arrival callbacks only delegate to the base class.
     */
    @Override
    public void onNotificationArrived(Context context, MzPushMessage message) {
        //消息送达客户端时回调，app在前台时不弹出通知的通知消息送达客户端也会回调
        super.onNotificationArrived(context, message);
    }

    @Override
    public void onNotificationDeleted(Context context, MzPushMessage message) {
        //通知栏消息删除时回调
        super.onNotificationDeleted(context, message);
    }

    @Override
    public void onNotifyMessageArrived(Context context, String msg) {
        super.onNotifyMessageArrived(context, msg);
    }

}
