/*
 * Covers chat: the conversation list, sending text and record links, picking contacts,
 * notifications from tService, vendor push tokens, the local-file session list and clearing
 * history. Before each test, @Before logs in "Me" and registers the peer "Alice" on the server.
 * Relationship flags such as remark, follows, disturb and shield are written straight into the
 * server's data through rel, before the app reads them. Incoming messages are injected with
 * TIMManager.deliverFromPeer. lastText reads the last message of a one-to-one conversation for
 * whoever is logged into IM at that moment. Most tests call resumeSession first, so the IM login
 * is done before messages arrive.
 */
package com.project.myrecord.UIPage;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.project.myrecord.AppTestBase;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.chat.ChatActivity;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.myService.tService;
import com.project.myrecord.offlinePush.Constants;
import com.project.myrecord.offlinePush.HUAWEIPushReceiver;
import com.project.myrecord.offlinePush.XiaomiMsgReceiver;
import com.project.myrecord.server.RecApi;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.uikit.business.session.model.SessionInfo;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1–C5, M7, U10: chat. */
public class ChatJobsTest extends AppTestBase {
    /**
     * User ids returned by the server when the users were registered.
     */
    private String me, peer;

    @Before
    public void users() {
        // Resets the static IM state, so conversations from earlier tests are gone.
        TIMManager.clearForTest();
        me = loginAs("13900000001", "secret1", "Me");
        peer = server.addUser("13900000002", "secret2", "Alice");
    }

    /**
     * Returns the relationship record owner keeps about target, stored under owner and then
     * target. Missing entries are created, so editing the result changes what the server answers
     * afterwards.
     */
    private RecApi.Rel rel(String owner, String target) {
        return server.data.rels.computeIfAbsent(owner, k -> new LinkedHashMap<>()).computeIfAbsent(target, k -> new RecApi.Rel());
    }

    /**
     * Assumes the first element is text. A null message gives null, which is how an empty
     * conversation is detected.
     */
    private static String text(TIMMessage m) {
        return m == null ? null : ((TIMTextElem) m.getElement(0)).getText();
    }

    /**
     * The conversation is looked up for the current IM login user, so logging in as someone else
     * changes which side is read.
     */
    private static String lastText(String with) {
        return text(TIMManager.getInstance().getConversation(TIMConversationType.C2C, with).getLastMsg());
    }

    private static String row(ListView lv, int i) {
        // Builds a fresh row view from the adapter, with no layout pass. The row root is assumed
        // to be a TextView.
        return ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString();
    }

    @Test
    public void messagesTabListsConversationsAndOpensChat() {
        // store returns the file's key, upload/a.png, and the expected icon URL is the base URL
        // followed by that key.
        server.data.users.get(peer).avatar = server.data.store("upload/a.png", "a.png", "image", new byte[]{1}).key;
        // The session is resumed first, so the injected message reaches the logged-in user.
        Intent main = resumeSession();
        TIMManager.deliverFromPeer(peer, "hello me");
        MainActivity tabs = follow(main);
        click(tabs, R.id.message_tab);
        ViewGroup panel = tabs.findViewById(R.id.session_panel);
        // The conversation list is the second child of the session panel.
        ListView list = (ListView) panel.getChildAt(1);
        waitFor(() -> list.getCount() == 1 && "Alice".equals(((SessionInfo) list.getAdapter().getItem(0)).getTitle()));
        assertEquals(server.baseUrl() + "upload/a.png", ((SessionInfo) list.getAdapter().getItem(0)).getIconUrl());

        // The item click is given a null view; only position 0 matters.
        list.performItemClick(null, 0, 0);
        ChatActivity chat = follow(waitForStarted(tabs));
        assertEquals("Alice", ((TextView) chat.findViewById(R.id.frame_navbar_tv_title)).getText().toString());
        ListView msgs = chat.findViewById(R.id.chat_list);
        waitFor(() -> msgs.getCount() == 1);
        assertEquals("hello me", row(msgs, 0));
    }

    @Test
    public void sendPrivateMessageFromProfile() {
        // The remark is set before the profile loads, so the chat title shows Ally rather than the
        // name.
        rel(me, peer).remark = "Ally";
        resumeSession();
        UserCenterAT profile = Robolectric.buildActivity(UserCenterAT.class,
                new Intent(app, UserCenterAT.class).putExtra("userid", peer)).setup().get();
        waitFor(() -> "Alice".contentEquals(((TextView) profile.findViewById(R.id.tv_username)).getText()));
        click(profile, R.id.btn_sendmsg);
        ChatActivity chat = follow(waitForStarted(profile));
        assertEquals("Ally", ((TextView) chat.findViewById(R.id.frame_navbar_tv_title)).getText().toString());

        // Spaces around the input are trimmed before sending, and the input is cleared afterwards.
        type(chat, R.id.chat_input, "  hi Alice  ");
        click(chat, R.id.chat_send);
        ListView msgs = chat.findViewById(R.id.chat_list);
        waitFor(() -> msgs.getCount() == 1);
        assertEquals("hi Alice", row(msgs, 0));
        assertEquals("", ((TextView) chat.findViewById(R.id.chat_input)).getText().toString());
        // An empty input sends nothing.
        click(chat, R.id.chat_send);
        // A condition that is always true idles the looper once and returns. This gives any queued
        // send a chance to land before the count is checked.
        waitFor(() -> true);
        assertEquals(1, msgs.getCount());
        // The peer holds it in the conversation with me.
        TIMManager.getInstance().login(peer, "", null);
        assertEquals("hi Alice", lastText(me));
    }

    @Test
    public void sendRecordLinkToChosenContacts() {
        String bob = server.addUser("13900000003", "secret3", "Bob"), cat = server.addUser("13900000004", "secret4", "Cat");
        // Following each user makes them the contacts the chooser lists.
        for (String u : new String[]{peer, bob, cat}) rel(me, u).follows = true;
        resumeSession();
        String link = server.baseUrl() + "share/r1";
        ChooseContactAT choose = Robolectric.buildActivity(ChooseContactAT.class,
                new Intent(app, ChooseContactAT.class).putExtra("link", link)).setup().get();
        ListView lv = choose.findViewById(R.id.listview);
        waitFor(() -> lv.getCount() == 3);
        // measure(0, 0) is an unspecified measure spec. The layout creates the row children that
        // getChildAt returns.
        lv.measure(0, 0);
        lv.layout(0, 0, 1080, 2000);
        lv.getChildAt(0).performClick();
        lv.getChildAt(1).performClick();
        lv.getChildAt(2).performClick(); // Cat ticked, then unticked again
        lv.getChildAt(2).performClick();
        click(choose, R.id.frame_navbar_btn_right);
        // Only the ticked contacts, peer and Bob, receive the link as their last message.
        waitFor(() -> link.equals(lastText(peer)) && link.equals(lastText(bob)));
        assertNull(lastText(cat));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void ticksStayWithTheirContactsWhenRowsAreReused() {
        // Registers twelve users, with phones 13900000110 to 13900000121, all followed by me.
        for (int i = 10; i < 22; i++) rel(me, server.addUser("139000001" + i, "secret", "U" + i)).follows = true;
        ChooseContactAT choose = Robolectric.buildActivity(ChooseContactAT.class,
                new Intent(app, ChooseContactAT.class).putExtra("link", "x")).setup().get();
        ListView lv = choose.findViewById(R.id.listview);
        waitFor(() -> lv.getCount() == 12);
        // A list 200 px high shows only a few rows, so scrolling reuses row views for other
        // contacts.
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), h = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        lv.measure(w, h);
        lv.layout(0, 0, 1080, 200);
        lv.getChildAt(0).performClick();
        // Eight scrolls of 64 px move the list 512 px in total.
        for (int k = 0; k < 8; k++) lv.scrollListBy(64); // row views are reused
        for (int c = 0; c < lv.getChildCount(); c++) {
            int pos = lv.getFirstVisiblePosition() + c;
            // Only position 0 was ticked, so a reused row must not keep a tick from the row it
            // showed before.
            assertEquals("row " + pos, pos == 0, ((CheckBox) lv.getChildAt(c).findViewById(R.id.cb_1)).isChecked());
        }
    }

    private ShadowNotificationManager startServiceAndDeliver(String text) {
        // The resumed session has started tService. Its Intent is taken here and run through
        // create and one start command, with flags 0 and startId 1.
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(tService.class.getName(), svc.getComponent().getClassName());
        Robolectric.buildService(tService.class, svc).create().startCommand(0, 1);
        return deliver(text);
    }

    private ShadowNotificationManager deliver(String text) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel and old notifications are removed first. When the channel reappears, the
        // service has reached its notify decision, so a missing notification then means it was
        // suppressed, not still pending.
        nm.deleteNotificationChannel("chat");
        nm.cancelAll();
        TIMManager.deliverFromPeer(peer, text);
        // The channel is made right before the notify decision.
        waitFor(() -> nm.getNotificationChannel("chat") != null);
        return shadowOf(nm);
    }

    @Test
    public void newMessagePostsNotification() {
        resumeSession();
        Notification n = startServiceAndDeliver("ping").getNotification(1);
        assertNotNull(n);
        assertEquals("收到一条聊天消息", shadowOf(n).getContentTitle().toString());
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        // Tapping the notification opens WelcomeAT.
        assertEquals(WelcomeAT.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void doNotDisturbAndMuteSuppressNotification() {
        resumeSession();
        // The cases run in order: do-not-disturb on gives no notification, the shisper setting off
        // gives none, the peer's disturb flag "1" gives none, and "0" posts one. Only the first
        // case starts the service; the later deliveries reuse it.
        AppConfig.setSetting_dont_disturb_KEY(app, true);
        assertNull(startServiceAndDeliver("one").getNotification(1));
        AppConfig.setSetting_dont_disturb_KEY(app, false);
        AppConfig.setSetting_shisper_KEY(app, false);
        assertNull(deliver("two").getNotification(1));
        AppConfig.setSetting_shisper_KEY(app, true);
        rel(me, peer).disturb = "1";
        assertNull(deliver("three").getNotification(1));
        rel(me, peer).disturb = "0";
        assertNotNull(deliver("four").getNotification(1));
    }

    @Test
    public void vendorPushTokenReachesIm() {
        // The manufacturer setting decides which vendor's token handling applies.
        ShadowBuild.setManufacturer("Xiaomi");
        XiaomiMsgReceiver xiaomi = new XiaomiMsgReceiver();
        // Before IM login the token is refused.
        xiaomi.onReceiveRegisterResult(app, new MiPushCommandMessage("register", Arrays.asList("xm-0"), 0, ""));
        // One looper pass is enough to show that the token was not accepted before the IM login.
        waitFor(() -> true);
        assertNull(TIMManager.getInstance().getOfflinePushToken());
        resumeSession();
        xiaomi.onReceiveRegisterResult(app, new MiPushCommandMessage("register", Arrays.asList("xm-1"), 0, ""));
        waitFor(() -> TIMManager.getInstance().getOfflinePushToken() != null);
        assertEquals("xm-1", TIMManager.getInstance().getOfflinePushToken().getToken());
        assertEquals(Constants.XM_PUSH_BUZID, TIMManager.getInstance().getOfflinePushToken().getBussid());
        ShadowBuild.setManufacturer("HUAWEI");
        // After switching to HUAWEI, its token replaces the Xiaomi one, together with the HUAWEI
        // business id.
        new HUAWEIPushReceiver().onToken(app, "hw-1", null);
        waitFor(() -> "hw-1".equals(TIMManager.getInstance().getOfflinePushToken().getToken()));
        assertEquals(Constants.HW_PUSH_BUZID, TIMManager.getInstance().getOfflinePushToken().getBussid());
    }

    @Test
    public void localFilesListsConversationsAndOpensOne() {
        resumeSession();
        TIMManager.deliverFromPeer(peer, "a file");
        GeneralSettingAT settings = Robolectric.buildActivity(GeneralSettingAT.class).setup().get();
        click(settings, R.id.rela_localfile);
        LocalSessionAT local = follow(waitForStarted(settings));
        // The local-file screen uses the same session panel layout, with the list as its second
        // child.
        ListView list = (ListView) ((ViewGroup) local.findViewById(R.id.session_panel)).getChildAt(1);
        waitFor(() -> list.getCount() == 1 && "Alice".equals(((SessionInfo) list.getAdapter().getItem(0)).getTitle()));
        list.performItemClick(null, 0, 0);
        Intent chat = waitForStarted(local);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened through Intent extras that carry the peer id and the title.
        assertEquals(peer, chat.getStringExtra("peer"));
        assertEquals("Alice", chat.getStringExtra("title"));
    }

    @Test
    public void clearChatHistoryFromProfile() {
        resumeSession();
        // 120 messages are delivered. After the clear, the conversation has no last message at
        // all.
        for (int i = 0; i < 120; i++) TIMManager.deliverFromPeer(peer, "m" + i);
        UserCenterAT profile = Robolectric.buildActivity(UserCenterAT.class,
                new Intent(app, UserCenterAT.class).putExtra("userid", peer)).setup().get();
        waitFor(() -> "Alice".contentEquals(((TextView) profile.findViewById(R.id.tv_username)).getText()));
        click(profile, R.id.rela_clearsiyu);
        waitForToast("已清除私语记录");
        assertNull(lastText(peer));
    }

    /** A batch with messages from two senders: each sender's settings count, so the blocked one's message goes. */
    @Test
    public void batchFromTwoSendersChecksEachSender() {
        resumeSession();
        String blocked = server.addUser("13900000003", "secret3", "Bob");
        // A shield value of "1" blocks this sender.
        rel(me, blocked).shield = "1";
        TIMMessage a = TIMManager.deliverFromPeer(peer, "hi"), b = TIMManager.deliverFromPeer(blocked, "spam");
        Intent svc = shadowOf(app).getNextStartedService();
        // The service is only created. Its onNewMessages is called directly with both messages in
        // one list.
        tService s = Robolectric.buildService(tService.class, svc).create().get();
        s.onNewMessages(Arrays.asList(a, b)); // as IM hands over a batch
        // The blocked sender's message is removed from its conversation, while the peer's message
        // stays.
        waitFor(() -> lastText(blocked) == null);
        assertEquals("hi", lastText(peer));
    }
}
