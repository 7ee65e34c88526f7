/*
 * Runs as a background service that listens to the IM SDK for incoming messages between onCreate
 * and onDestroy, and turns each one into server calls, an optional local notification and a
 * launcher badge count. For each message it posts GetUserDetail about the sender. The reply's
 * IsDisturb decides whether a notification may be shown, and IsShieldChat decides whether the
 * message is deleted. It then loads the session list, posts GetChatUserDetail with every peer, and
 * once that request finishes it sums the unread counts to drive the notification and badge. Each
 * step starts only inside the previous asynchronous callback, so the order is fixed by the
 * nesting.
 */
package com.project.myrecord.myService;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ibeiliao.badgenumberlibrary.BadgeNumberManager;
import com.ibeiliao.badgenumberlibrary.BadgeNumberManagerXiaoMi;
import com.project.myrecord.ClassMod.UserMod;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.WelcomeAT;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.LogHelper;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.qcloud.uikit.business.session.model.SessionInfo;
import com.tencent.qcloud.uikit.business.session.model.SessionManager;
import com.tencent.qcloud.uikit.business.session.model.SessionProvider;
import com.tencent.qcloud.uikit.common.IUIKitCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class tService extends Service implements TIMMessageListener {

    /**
     * Assigned the application instance in onCreate, which also registers the listener, so every
     * request helper and settings read in onNewMessages gets a non-null context.
     */
    Context mContext;
    Vibrator vibrator;
    MediaPlayer mediaplayer;

    /**
     * Returning null means callers of bindService get no binder, so the service is only ever
     * started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogHelper.w("onCreate:");
        mContext = APP.getInstance();
        // From here until onDestroy every batch of new messages is delivered to onNewMessages.
        TIMManager.getInstance().addMessageListener(this);
        super.onCreate();
    }

    /**
     * The return value of the base implementation tells the system how to treat the service if its
     * process is killed after this start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.w("onStartCommand:");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogHelper.w("onDestroy:");
        // Unregisters the listener so the SDK stops calling onNewMessages on a destroyed service.
        TIMManager.getInstance().removeMessageListener(this);
        super.onDestroy();
    }

    /**
     * Returning false lets other message listeners registered with TIMManager still receive the
     * same batch. This method only starts asynchronous work and returns before any reply arrives.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> p) {
        LogHelper.w("在service中收到消息监听");
        // Each message of a batch is checked against its own sender's settings.
        if (p.size() > 1) {
            for (TIMMessage m : p) {
                // For example, a batch of three messages becomes three calls with one-element
                // lists, and each call posts its own GetUserDetail for that message's sender.
                onNewMessages(Collections.singletonList(m));
            }
            return false;
        }
        // This listener runs when the GetUserDetail post at the end of the method completes, and
        // p.get(0) here is the single message that post was made for.
        WebHelper helper = new WebHelper(mContext, new IRequestListiner() {
            @Override
            public void RequestFinish(String TAG, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of "0" means the server call succeeded. Any other code shows the
                    // server's msg text as a toast and does nothing else.
                    if (jsonObject.getString("code").equals("0")) {
                        // The "data" object is re-serialised and mapped onto UserMod by Gson field
                        // names.
                        UserMod modt = new Gson().fromJson(((JSONObject) jsonObject.get("data")).toString(), UserMod.class);
                        modt.getIsDisturb();
                        modt.getIsShieldChat();
                        // isTZ stays true unless IsDisturb is "1". It is copied into finalIsTZ
                        // because anonymous inner classes can only capture effectively final
                        // locals. Example: IsDisturb "1" gives finalIsTZ false, so notify is
                        // skipped, but the badge count is still set.
                        boolean isTZ = true;
                        if (modt.getIsDisturb().equals("1")) {
                            isTZ = false;
                        }
                        boolean finalIsTZ = isTZ;
                        // When IsShieldChat is "1", the message is removed, but the unread
                        // count and badge steps below still run.
                        if (modt.getIsShieldChat().equals("1")) {
                            TIMMessageExt ext = new TIMMessageExt(p.get(0));//如果消息是屏蔽的用户发过来的则删除
                            ext.remove();
                        }


                        // The session list is read after any removal above. Results arrive in
                        // onSuccess2 as the provider plus the session infos, and onSuccess does
                        // nothing.
                        SessionManager.getInstance().getSessionList(new IUIKitCallBack() {
                            @Override
                            @RequiresApi(api = 26)
                            public void onSuccess(Object data) {
                            }

                            @Override
                            public void onSuccess2(Object objects, final ArrayList<SessionInfo> infos) {
                                SessionProvider o = (SessionProvider) objects;
                                final ArrayList<String> ll = new ArrayList<>();
                                StringBuilder builder = new StringBuilder();
                                // Builds the peer list as ';'-terminated entries, e.g. peers a and
                                // b give "a;b;".
                                for (SessionInfo info : infos) {
                                    ll.add(info.getPeer());
                                    builder.append(info.getPeer() + ";");
                                }

                                // The response body of GetChatUserDetail is not parsed. Reaching
                                // RequestFinish is enough, and the count comes from the infos
                                // captured from the session list.
                                WebHelper helper1 = new WebHelper(mContext, new IRequestListiner() {
                                    @Override
                                    public void RequestFinish(String TAG, String response) {
                                        try {
                                            // Sums unread counts across all sessions, e.g.
                                            // sessions with 2 and 3 unread give 5. The badge is
                                            // set to 0 once per session before the total is
                                            // applied below.
                                            int count = 0;
                                            for (SessionInfo info : infos) {
                                                count = count + info.getUnRead();
                                                BadgeNumberManager.from(mContext).setBadgeNumber(0);
                                            }
                                            // With a total of 0, no notification is posted and the
                                            // badge keeps the 0 written in the loop.
                                            if (count > 0) {
                                                // Notification channels exist from API 26. Creating
                                                // a channel whose id already exists does not create
                                                // a second one.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    String id = "chat";
                                                    String name = "聊天消息";
                                                    int importance = NotificationManager.IMPORTANCE_HIGH;
                                                    createNotificationChannel(id, name, importance);
                                                }

                                                // Tapping the notification opens WelcomeAT.
                                                // FLAG_UPDATE_CURRENT with request code 0 reuses one
                                                // PendingIntent and refreshes its extras.
                                                Intent intent = new Intent(mContext, WelcomeAT.class);
                                                PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                                // The channel id "chat" matches the channel created
                                                // above. Older API levels ignore the id.
                                                Notification notification = new NotificationCompat.Builder(mContext, "chat")
                                                        .setContentTitle("收到一条聊天消息")
                                                        .setContentText("点击查看")
                                                        .setWhen(System.currentTimeMillis())
                                                        .setSmallIcon(R.mipmap.logo)
                                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                                                        .setAutoCancel(true)
                                                        .setContentIntent(pi)
                                                        .build();
                                                // The gates apply in order: do-not-disturb off, then
                                                // sound and vibration defaults if enabled, then the
                                                // shisper setting together with finalIsTZ. The fixed
                                                // id 1 makes each new chat notification replace the
                                                // previous one instead of stacking.
                                                if (!AppConfig.getSetting_dont_disturb_KEY(mContext)) {
                                                    if (AppConfig.getsetting_sound_vibration_KEY(mContext)) {
                                                        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                                                    }
                                                    if (AppConfig.getSetting_shisper_KEY(mContext)) {
                                                        if(finalIsTZ) {
                                                            manager.notify(1, notification);
                                                        }
                                                    }
                                                    if (AppConfig.getSetting_comment_KEY(mContext)) {

                                                    }
                                                }
                                                // When the manufacturer string matches, the badge is
                                                // set through a dedicated notification. Every other
                                                // device goes through BadgeNumberManager.
                                                if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                                                    setXiaomiBadgeNumber(count);
                                                } else {
                                                    BadgeNumberManager.from(mContext).setBadgeNumber(count);
                                                }


                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    }

                                    @Override
                                    public void RequestFailed(String TAG, String response) {

                                    }

                                    @Override
                                    public void RequestError(String TAG, String response) {

                                    }
                                });
                                // Sends the current user's id with the ';'-joined peer list built
                                // from the sessions.
                                Map<String, String> par1 = new HashMap<>();
                                par1.put("Method", "GetChatUserDetail");
                                par1.put("UserID", AppConfig.getUserid(mContext));
                                par1.put("ChatIdList", builder.toString());
                                helper1.RequestPostString("User.ashx", par1);
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {

                            }
                        });
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void RequestFailed(String TAG, String response) {

            }

            @Override
            public void RequestError(String TAG, String response) {

            }
        });
        // Sends the current user's id and the sender of the single message as GetUserID. The
        // request is asynchronous, so the method returns false before any callback runs.
        Map<String, String> par = new HashMap<>();
        par.put("Method", "GetUserDetail");
        par.put("UserID", AppConfig.getUserid(mContext));
        par.put("GetUserID", p.get(0).getSender());
        helper.RequestPostString("User.ashx", par);
        return false;
    }

    /**
     * Returns true if any of up to 100 running tasks has both its top and base activity in the
     * com.project.myrecord package. Otherwise it returns false.
     */
    public boolean isAPPrun(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo rti : list) {

            if (rti.topActivity.getPackageName().equals("com.project.myrecord")
                    && rti.baseActivity.getPackageName().equals("com.project.myrecord")) {

                return true;
            }
        }

        return false;
    }

    /**
     * Posts a notification with the app icon and empty text, attaching count to it through the
     * badge library. Id 1000 keeps it separate from chat notification id 1 and makes each call
     * replace the previous badge notification.
     */
    private void setXiaomiBadgeNumber(int count) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(APP.getInstance())
                .setSmallIcon(mContext.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle("")
                .setContentText("")
                .setTicker("ticker")//通知首次出现在通知栏，带上升动画效果的
                .setAutoCancel(true)
                .build();
        BadgeNumberManagerXiaoMi.setBadgeNumber(notification, count);
        notificationManager.notify(1000, notification);
    }

    /**
     * TargetApi only silences lint. The caller guards this with an SDK check because
     * NotificationChannel needs API 26.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }
}
