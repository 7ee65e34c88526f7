/*
 * Drives the profile-editing, general-settings and storage screens under Robolectric against the
 * in-process test server, then checks both what the screens show and what the server stored for
 * the user. Before every test, user() resets TIMManager's test state and logs in one fixed user,
 * whose id is kept in me. The helpers read a view's text, that user's server-side settings map and
 * the IM SDK's offline-push flag. Tests that need special data write it into server.data before
 * building the activity, so the screen loads the seeded values.
 */
package com.project.myrecord.UIPage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.project.myrecord.AppTestBase;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.chat.ChatActivity;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.server.RecApi;
import com.tencent.imsdk.TIMManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M3, M5, M6: my info and settings. */
public class SettingsJobsTest extends AppTestBase {
    /**
     * Server-side id of the logged-in user, as returned by loginAs; setting() and the user lookups
     * in the tests key on it.
     */
    private String me;

    /**
     * Runs before every test, so each one starts with cleared TIMManager test state and a fresh
     * login as the same phone number.
     */
    @Before
    public void user() {
        TIMManager.clearForTest();
        me = loginAs("13700000001", "secret1", "Me");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the server's own copy of the user's settings, where flags such as DisturbMode and
     * ChatNotice are held as the strings "0" and "1".
     */
    private String setting(String field) {
        return server.data.users.get(me).settings.get(field);
    }

    /**
     * Offline push as the IM SDK holds it; the settings screen is expected to switch it alongside
     * the server-side notification settings.
     */
    private static boolean pushEnabled() {
        return TIMManager.getInstance().getOfflinePushSettings().isEnabled();
    }

    @Test
    public void changeAvatarAndSex() throws Exception {
        resumeSession();
        // Fixed bytes written as the picked image; the last assertion fetches the uploaded avatar
        // and compares it with these exact bytes.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        // Placed in the public pictures directory, so it shows up as the picker's first list item.
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "face.png");
        pic.getParentFile().mkdirs();
        Files.write(pic.toPath(), png);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        UpdateMyInfoAT info = Robolectric.buildActivity(UpdateMyInfoAT.class).setup().get();
        assertEquals("男", text(info, R.id.tv_sex));
        assertEquals(R.drawable.ic_avatar, shadowOf(((android.widget.ImageView) info.findViewById(R.id.img_headicon)).getDrawable()).getCreatedFromResId());
        click(info, R.id.rala_update_headicon);
        // The avatar row starts the picker for a result, so its intent is replayed into a real
        // PictureSelectorActivity, and the picker's result code and intent are handed back to info
        // with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        assertEquals("face.png", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        click(picker, android.R.id.button1);
        shadowOf(info).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        click(info, R.id.rala_update_sex);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_woman).performClick();
        assertEquals("女", text(info, R.id.tv_sex));
        // Saving must show the success toast, finish the screen and set result code 1, which
        // callers read as "changed".
        click(info, R.id.btn_save);
        waitForToast("保存成功");
        assertTrue(info.isFinishing());
        assertEquals(1, shadowOf(info).getResultCode());

        RecApi.User u = server.data.users.get(me);
        assertEquals("2", u.sex);
        // The cached my-info JSON must carry the new sex ("2" for 女) and an Avatar URL that is the
        // server base URL plus the stored key.
        JSONObject cached = new JSONObject(AppConfig.getMyinfoKey(app)).getJSONObject("data");
        assertEquals("2", cached.getString("Sex"));
        assertArrayEquals(png, fetch(cached.getString("Avatar")));
        assertEquals(server.baseUrl() + u.avatar, cached.getString("Avatar"));
    }

    @Test
    public void saveSexOnlyKeepsAvatar() {
        // The user starts with a stored avatar and sex "2" before the session resumes, so the
        // screen opens showing 女. Saving only a new sex must change it to "1" and leave the avatar
        // key untouched.
        RecApi.User u = server.data.users.get(me);
        u.avatar = server.data.store("upload/old.png", "old.png", "image", new byte[]{7}).key;
        u.sex = "2";
        resumeSession();
        UpdateMyInfoAT info = Robolectric.buildActivity(UpdateMyInfoAT.class).setup().get();
        assertEquals("女", text(info, R.id.tv_sex));
        click(info, R.id.rala_update_sex);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_man).performClick();
        click(info, R.id.btn_save);
        waitForToast("保存成功");
        assertEquals("1", u.sex);
        assertEquals("upload/old.png", u.avatar);
    }

    /** M3: a save that cannot reach the server closes its dialog. */
    @Test
    public void saveWhileOfflineClosesTheDialog() {
        resumeSession();
        UpdateMyInfoAT info = Robolectric.buildActivity(UpdateMyInfoAT.class).setup().get();
        // The server stops only after the screen has loaded, so only the save request fails; its
        // dialog must show at once and then close by itself.
        server.stop();
        click(info, R.id.btn_save);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        waitFor(() -> !d.isShowing());
    }

    @Test
    public void notificationPreferencesSavedWithPushSwitch() {
        resumeSession();
        GeneralSettingAT s = Robolectric.buildActivity(GeneralSettingAT.class).setup().get();
        // A fresh user starts with 0KB used, do-not-disturb off and chat notices on.
        assertEquals("已使用0KB", text(s, R.id.tv_usedcapacitytext));
        assertFalse(((android.widget.CheckBox) s.findViewById(R.id.checkbox_dont_disturb)).isChecked());
        assertTrue(((android.widget.CheckBox) s.findViewById(R.id.checkbox_shisper)).isChecked());

        // Each tap is polled until the server setting flips. The local flag and push must then
        // follow: DND on turns push off, and DND off turns it back on.
        click(s, R.id.checkbox_dont_disturb);
        waitFor(() -> "1".equals(setting("DisturbMode")));
        assertTrue(AppConfig.getSetting_dont_disturb_KEY(app));
        assertFalse(pushEnabled());
        click(s, R.id.checkbox_dont_disturb);
        waitFor(() -> "0".equals(setting("DisturbMode")));
        assertFalse(AppConfig.getSetting_dont_disturb_KEY(app));
        assertTrue(pushEnabled());
    }

    @Test
    public void pushStaysOffWithoutChatNoticesAndErrorsShown() {
        resumeSession();
        GeneralSettingAT s = Robolectric.buildActivity(GeneralSettingAT.class).setup().get();
        // Push is expected only with chat notices on and DND off; each step below checks one of
        // the other combinations and expects push to stay off.
        click(s, R.id.checkbox_shisper);
        waitFor(() -> "0".equals(setting("ChatNotice")));
        assertFalse(pushEnabled());
        click(s, R.id.checkbox_dont_disturb);
        waitFor(() -> "1".equals(setting("DisturbMode")));
        click(s, R.id.checkbox_dont_disturb);
        waitFor(() -> "0".equals(setting("DisturbMode")));
        assertFalse(pushEnabled()); // turning DND off does not re-enable push while chat notices are off
        click(s, R.id.checkbox_dont_disturb); // chat notices back on while DND is on: push stays off
        click(s, R.id.checkbox_shisper);
        waitFor(() -> "1".equals(setting("ChatNotice")) && "1".equals(setting("DisturbMode")));
        assertFalse(pushEnabled());

        // With the server down, the sound/vibration toggle must report failure by toast.
        server.stop();
        click(s, R.id.checkbox_sound_vibration);
        waitForToast("操作失败");
        assertFalse(AppConfig.getsetting_sound_vibration_KEY(app)); // kept locally
    }

    @Test
    public void storageUseAndPlansAndContactSupport() {
        RecApi.User u = server.data.users.get(me);
        // 4L << 20 is 4 MiB of capacity and the stored photo is 1 << 20 bytes. So the screen shows
        // 1MB used, 4MB total, 3MB left, and 1/4 = 25.0%.
        u.capacity = 4L << 20;
        RecApi.Record r = new RecApi.Record();
        r.id = "r1";
        r.userId = me;
        r.photo = server.data.store("upload/p.jpg", "p.jpg", "image", new byte[1 << 20]).key;
        r.created = LocalDateTime.now();
        server.data.records.put(r.id, r);
        resumeSession();
        GeneralSettingAT s = Robolectric.buildActivity(GeneralSettingAT.class).setup().get();
        click(s, R.id.rela_usezone);
        UserZoneAT zone = follow(waitForStarted(s));
        assertEquals("1MB", text(zone, R.id.tv_yishiyong));
        assertEquals("4MB", text(zone, R.id.tv_keyong));
        assertEquals("3MB", text(zone, R.id.tv_shengyu));
        assertEquals("25.0%", text(zone, R.id.tv_bfb));
        // The plan fields are polled rather than read at once; the usage figures above are
        // asserted without waiting.
        waitFor(() -> text(zone, R.id.tv_50yuan).equals("50元/年"));
        assertEquals("200MB", text(zone, R.id.tv_200mb));
        assertEquals("20元/年", text(zone, R.id.tv_20yuan));
        assertEquals("1GB", text(zone, R.id.tv_1gb));

        // Contacting support must open ChatActivity with the fixed support peer id and title as
        // extras.
        click(zone, R.id.btn_sendmsg);
        Intent chat = waitForStarted(zone);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("RecordManager001", chat.getStringExtra("peer"));
        assertEquals("今日记录-客服", chat.getStringExtra("title"));
    }
}
