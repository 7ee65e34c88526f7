/*
 * Exercises the contacts tab, user search, phone-book friends, other users' profiles and their
 * record lists against the test server. Tests seed relations and records straight into
 * server.data, then assert on the views and on that same data after each tap. rel() gets or
 * creates the relation from one user to another, so a test can set follows, groupId, remark,
 * shield or disturb before a screen loads and read them back afterwards. shared() stores a record
 * visible to the owner's group "2". row() and waitFor poll because the lists fill asynchronously.
 * PhoneBook and allowContacts fake the address book and its permission for the phone-contacts
 * flow.
 */
package com.project.myrecord.UIPage;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.project.myrecord.AppTestBase;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.FragmentPage.contactFragment4;
import com.project.myrecord.server.RecApi;
import com.tencent.imsdk.TIMManager;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U1–U12 (without U10): contacts and other users. */
public class UserJobsTest extends AppTestBase {

    /**
     * Two-level map from owner to target to Rel. computeIfAbsent creates both levels on first use,
     * so repeated calls for one pair return the same object and write straight into the server's
     * data.
     */
    private RecApi.Rel rel(String owner, String target) {
        return server.data.rels.computeIfAbsent(owner, k -> new LinkedHashMap<>()).computeIfAbsent(target, k -> new RecApi.Rel());
    }

    /** A record of w's, shared with his group "2", as the server keeps it. */
    private RecApi.Record shared(String w, String id, String content) {
        RecApi.Record rec = new RecApi.Record();
        rec.id = id;
        rec.userId = w;
        rec.content = content;
        // Visible only to users the owner has placed in group "2". Tests set rel(w, me).groupId =
        // "2" to put me in it; changing groups to "1;" hides the record again.
        rec.groups = "2;";
        rec.created = LocalDateTime.now();
        server.data.records.put(rec.id, rec);
        return rec;
    }

    private static View row(ListView lv, int i) {
        // getChildAt counts only the views currently laid out, not the adapter's items, so this
        // waits until child i exists before returning it.
        waitFor(() -> lv.getChildCount() > i);
        return lv.getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** UserCenterAT as the contact list, search results and record cards start it. */
    private UserCenterAT profile(String userid) {
        UserCenterAT a = Robolectric.buildActivity(UserCenterAT.class,
                new Intent(app, UserCenterAT.class).putExtra("userid", userid)).setup().get();
        // A non-empty name means the profile details have arrived; screens that fail to load are
        // built directly instead.
        waitFor(() -> text(a, R.id.tv_username).length() > 0);
        return a;
    }

    @Test
    public void contactsTabListsMyContactsWithGroupsAndSearches() {
        TIMManager.clearForTest();
        String me = loginAs("13800000000", "pw1234", "我");
        String a = server.addUser("13800000001", "pw", "张三"), b = server.addUser("13800000002", "pw", "李四");
        server.addUser("13800000009", "pw", "路人");
        rel(me, a).follows = true;
        // Group ids map to names in the assertions: "1" is 家人, "2" is 朋友, and "3" is 同事 in
        // profileShowsTheUser.
        rel(me, a).groupId = "1";
        rel(me, b).follows = true;
        rel(me, b).groupId = "2";

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.contact_tab);
        View tab = null;
        // The contacts fragment is found by its type among those the manager holds after the tab
        // click.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof contactFragment4) tab = f.getView();
        ListView lv = tab.findViewById(R.id.listview);
        // Waits for both rows before checking their order and labels.
        row(lv, 1);
        View first = lv.getChildAt(0);
        assertEquals(2, lv.getCount());
        assertEquals("张三", text(first, R.id.tv_username));
        assertEquals("家人", text(first, R.id.tv_group));
        assertEquals("朋友", text(lv.getChildAt(1), R.id.tv_group));

        EditText search = tab.findViewById(R.id.edit_search);
        // The search field reacts to the IME search action; one character narrows the two contacts
        // down to the matching one.
        search.setText("李");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> lv.getCount() == 1);
        assertEquals("李四", text(row(lv, 0), R.id.tv_username));

        search.setText(" ");  // an empty keyword brings the whole list back
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> lv.getCount() == 2);

        row(lv, 0).performClick();
        Intent opened = waitForStarted(main);
        assertEquals(UserCenterAT.class.getName(), opened.getComponent().getClassName());
        assertEquals(a, opened.getStringExtra("userid"));
    }

    @Test
    public void searchFindsUsersAndOpensTheirProfile() {
        loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        AddFollowAT at = Robolectric.buildActivity(AddFollowAT.class).setup().get();
        EditText box = at.findViewById(R.id.edit_serch);
        ListView lv = at.findViewById(R.id.listview);

        box.setText("王");
        // This search box is triggered by an Enter key event rather than an editor action.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View r = row(lv, 0);
        assertEquals("王五", text(r, R.id.tv_username));
        assertEquals("13800000003", text(r, R.id.tv_phone));
        r.performClick();
        assertEquals(w, waitForStarted(at).getStringExtra("userid"));

        box.setText("没有这个人");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A search with no match hides the list and shows the no-content view instead.
        waitFor(() -> at.findViewById(R.id.line_nocontent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lv.getVisibility());
    }

    @Test
    public void phoneBookFriendsAreListedAndFollowed() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        rel(w, me).follows = true; // 王五 already follows me
        // Two address-book rows. The first number, written with spaces, still matches a registered
        // user's phone; the second matches nobody. So the list must show exactly one row, with the
        // book name and the user's nickname.
        MatrixCursor book = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER});
        book.addRow(new Object[]{"老王", "138 0000 0003"});
        book.addRow(new Object[]{"不是用户", "13900000000"});
        // Routes every query to the contacts authority in the test's resolver to this fake book.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook(book));

        AddFollowAT at = Robolectric.buildActivity(AddFollowAT.class).setup().get();
        // Contacts permission is withdrawn first, so the tap must stop at the warning toast
        // without starting a screen.
        allowContacts(false);
        click(at, R.id.rela_addfollow);
        waitForToast("没有开启通讯录权限，请在设置中开启");

        allowContacts(true);
        click(at, R.id.rela_addfollow);
        Intent list = waitForStarted(at);
        assertEquals(PhoneContactAT.class.getName(), list.getComponent().getClassName());

        // Replays the started intent into a real PhoneContactAT.
        PhoneContactAT pc = Robolectric.buildActivity(PhoneContactAT.class, list).setup().get();
        ListView lv = pc.findViewById(R.id.listview);
        View r = row(lv, 0);
        assertEquals(1, lv.getCount());
        assertEquals("老王", text(r, R.id.tv_username));
        assertEquals("昵称:王五", text(r, R.id.tv_nick));
        assertEquals("关注", text(r, R.id.btn_follow));

        // Following someone who follows me gives FollowState 4 (mutual): the button must say so.
        r.findViewById(R.id.btn_follow).performClick();
        waitForToast("操作成功");
        assertTrue(rel(me, w).follows);
        // Reads the row afresh on each poll, because the list may rebind or replace its child
        // views when it redraws.
        waitFor(() -> "已关注".equals(text(row(lv, 0), R.id.btn_follow)));

        // A second tap unfollows: both the server relation and the button label must revert.
        row(lv, 0).findViewById(R.id.btn_follow).performClick();
        waitFor(() -> !rel(me, w).follows && "关注".equals(text(row(lv, 0), R.id.btn_follow)));
    }

    @Test
    public void profileShowsTheUser() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        server.data.users.get(w).sex = "2";
        rel(me, w).follows = true;
        rel(me, w).groupId = "3";
        rel(me, w).remark = "老王";
        UserCenterAT a = profile(w);
        assertEquals("王五", text(a, R.id.tv_username));
        assertEquals("13800000003", text(a, R.id.tv_phone));
        assertEquals("老王", text(a, R.id.tv_note));
        assertEquals("同事", text(a, R.id.tv_usergroup));
        assertEquals("我关注", text(a, R.id.btn_follow));

        // An unknown id gives the not-found toast and leaves the name empty.
        UserCenterAT gone = Robolectric.buildActivity(UserCenterAT.class,
                new Intent(app, UserCenterAT.class).putExtra("userid", "nobody")).setup().get();
        waitForToast("用户不存在");
        assertEquals("", text(gone, R.id.tv_username));
    }

    @Test
    public void followButtonFollowsTheServersState() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        rel(w, me).follows = true;
        UserCenterAT a = profile(w);
        // Only 王五 follows me, so the button reads 关注我. Following makes it 互关注, and unfollowing
        // returns it to 关注我.
        assertEquals("关注我", text(a, R.id.btn_follow));

        click(a, R.id.btn_follow);
        waitFor(() -> "互关注".equals(text(a, R.id.btn_follow)));
        assertTrue(rel(me, w).follows);
        click(a, R.id.btn_follow);
        waitFor(() -> "关注我".equals(text(a, R.id.btn_follow)));
        assertTrue(!rel(me, w).follows);

        a.finish();  // a change tells the caller to refresh
        assertEquals(1, shadowOf(a).getResultCode());
    }

    @Test
    public void followedUserIsPutIntoAGroup() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        UserCenterAT a = profile(w);
        // Before following, the group row only warns by toast and opens no popup.
        click(a, R.id.rela_usergroup);
        waitForToast("您还未关注该用户！");

        click(a, R.id.btn_follow);
        waitFor(() -> "我关注".equals(text(a, R.id.btn_follow)));
        click(a, R.id.rela_usergroup);
        // The group popup shows with the mask view behind it. Row 1 is 朋友, and confirming must
        // store groupId "2", update the label and hide the mask.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_zhezhao).getVisibility());
        ListView groups = pop.getContentView().findViewById(R.id.listview);
        View friends = row(groups, 1);
        assertEquals("朋友", text(friends, R.id.tv_groupName));
        friends.findViewById(R.id.rela_item).performClick();
        pop.getContentView().findViewById(R.id.btn_sure).performClick();

        waitFor(() -> "朋友".equals(text(a, R.id.tv_usergroup)));
        assertEquals("2", rel(me, w).groupId);
        assertEquals(View.GONE, a.findViewById(R.id.view_zhezhao).getVisibility());
    }

    @Test
    public void remarkNameIsSavedAndShownOnTheProfile() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        UserCenterAT a = profile(w);
        click(a, R.id.rela_note);
        Intent it = waitForStarted(a);
        assertEquals(w, it.getStringExtra("userid"));

        UserCenterRemarkAT r = Robolectric.buildActivity(UserCenterRemarkAT.class, it).setup().get();
        // Typed with surrounding spaces; the server must store the trimmed remark.
        type(r, R.id.edit_remark, " 老同学 ");
        click(r, R.id.btn_setting);
        waitFor(r::isFinishing);
        assertEquals(1, shadowOf(r).getResultCode());
        assertEquals("老同学", rel(me, w).remark);

        // Result code 1 is handed back to the profile by hand, as the remark screen set it; the
        // profile then reloads and shows the new remark.
        shadowOf(a).receiveResult(it, 1, null);
        waitFor(() -> "老同学".equals(text(a, R.id.tv_note)));
    }

    @Test
    public void blockingChatIsSaved() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        // Each profile(w) builds a new activity. So the second one proves the block state was
        // reloaded from the server's shield flag.
        click(profile(w), R.id.checkbox_siyu);
        waitFor(() -> "1".equals(rel(me, w).shield));

        CheckBox box = profile(w).findViewById(R.id.checkbox_siyu);
        assertTrue(box.isChecked());
        box.performClick();  // unblock
        waitFor(() -> "0".equals(rel(me, w).shield));
    }

    @Test
    public void mutedUserShowsMutedWhenReopened() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        UserCenterAT a = profile(w);
        // Muting sets the relation's disturb flag to "1".
        click(a, R.id.checkbox_siyumiandarao);
        waitFor(() -> "1".equals(rel(me, w).disturb));
        a.finish();

        UserCenterAT again = profile(w);
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_siyumiandarao)).isChecked());
        // Muting must not also tick the block box; the two boxes map to disturb and shield.
        assertTrue(!((CheckBox) again.findViewById(R.id.checkbox_siyu)).isChecked());
    }

    @Test
    public void userIsReported() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        UserCenterAT a = profile(w);
        click(a, R.id.rela_jubao);
        // The report screen is built from the intent the profile started.
        UserCenterJubaoAT j = Robolectric.buildActivity(UserCenterJubaoAT.class, waitForStarted(a)).setup().get();
        assertEquals("举报王五", text(j, R.id.tv_username));
        type(j, R.id.edit_jubao, "发广告");
        click(j, R.id.btn_setting);
        waitForToast("举报成功");
        assertTrue(j.isFinishing());
        RecApi.Note n = server.data.userReports.get(0);
        // The report is stored as a Note whose recordId holds the reported user's id and whose
        // userId holds the reporter's id.
        assertEquals(w + "|" + me + "|发广告", n.recordId + "|" + n.userId + "|" + n.content);
    }

    @Test
    public void usersRecordsAreListedAndFavourited() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        rel(w, me).groupId = "2";  // 王五 shares with his friends, me among them
        RecApi.Record rec = shared(w, "r1", "今天去爬山");

        UserCenterAT a = profile(w);
        click(a, R.id.rela_recordlist);
        UserCenterRecordListAT list = Robolectric.buildActivity(UserCenterRecordListAT.class, waitForStarted(a)).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        View r = row(lv, 0);
        assertEquals("今天去爬山", text(r, R.id.tv_record_text));
        // Favourite count as shown on the card: 0 before the tap, 1 after, and 0 again after the
        // second tap, matching the server's favs list.
        assertEquals("0", text(r, R.id.tv_collection));

        r.findViewById(R.id.rela_collection).performClick();
        waitFor(() -> "1".equals(text(row(lv, 0), R.id.tv_collection)));
        assertEquals("r1", server.data.favs.get(0).recordId);
        row(lv, 0).findViewById(R.id.rela_collection).performClick();
        waitFor(() -> "0".equals(text(row(lv, 0), R.id.tv_collection)));
        assertTrue(server.data.favs.isEmpty());

        // Works in place because shared() put this same object into server.data.records.
        rec.groups = "1;";  // no longer shared with me: nothing to show
        click(a, R.id.rela_recordlist);
        UserCenterRecordListAT none = Robolectric.buildActivity(UserCenterRecordListAT.class, waitForStarted(a)).setup().get();
        waitFor(() -> none.findViewById(R.id.line_nocontent).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sharingAfterPagingReloadsTheRecordsWithoutDuplicates() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        rel(w, me).groupId = "2";
        // Eleven records against a first page of ten, as the wait below expects, so scrolling to
        // the bottom loads one more.
        for (int i = 1; i <= 11; i++) {
            shared(w, "r" + i, "记录" + i);
        }
        // Reset in finally, so later tests never see this static value.
        OnekeyShare.testPlatform = "Wechat";
        try {
            UserCenterRecordListAT list = Robolectric.buildActivity(UserCenterRecordListAT.class,
                    new Intent(app, UserCenterRecordListAT.class).putExtra("userid", w)).setup().get();
            ListView lv = list.findViewById(R.id.listview);
            waitFor(() -> lv.getAdapter().getCount() == 10);
            lv.smoothScrollToPosition(10);  // the bottom of the list loads page 2
            waitFor(() -> { // the scroll runs on the looper's clock, the page's answer on real time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return lv.getAdapter().getCount() >= 11;
            });
            assertEquals(11, lv.getAdapter().getCount());

            // Sharing the first record stores one share of type "1". The list is then reloaded
            // from page one, so its count drops back to 10 instead of growing with duplicates.
            lv.getChildAt(0).findViewById(R.id.rela_share).performClick();
            waitFor(() -> server.data.shares.size() == 1);
            assertEquals("1", server.data.shares.get(0).type);
            waitFor(() -> lv.getAdapter().getCount() != 11);
            assertEquals(10, lv.getAdapter().getCount());
        } finally {
            OnekeyShare.testPlatform = null;
        }
    }

    /**
     * Grants or takes back READ_CONTACTS where AddFollowAT looks (PackageManager.checkPermission, which
     * Robolectric answers "granted" for every permission the app's manifest requests).
     */
    private void allowContacts(boolean on) {
        // Toggles by renaming the manifest entry: revoking turns p into "-" + p, and granting
        // turns "-" + p back into p. indexOf gives -1 if the expected entry is absent, which makes
        // the store throw, so the first call must pass false.
        String[] req = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions;
        String p = Manifest.permission.READ_CONTACTS;
        req[Arrays.asList(req).indexOf(on ? "-" + p : p)] = on ? p : "-" + p;
    }

    /** The phone's address book: answers every query with the given rows. */
    private static class PhoneBook extends ContentProvider {
        /**
         * Returned as is for every URI, projection, selection and sort order.
         */
        private final Cursor rows;

        PhoneBook(Cursor rows) {
            this.rows = rows;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as ready; it has nothing to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // The test only queries this provider, so the remaining operations answer null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** U4, U5: while the details have not loaded, the group row and send taps do nothing, and follow still works. */
    @Test
    public void profileWhoseDetailsFailedStaysUsable() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        RecApi.User wu;
        // The removal and the later re-insertion hold server.data's monitor, so they cannot
        // interleave with code that synchronizes on the same object.
        synchronized (server.data) {
            wu = server.data.users.remove(w);
        }
        UserCenterAT a = Robolectric.buildActivity(UserCenterAT.class,
                new Intent(app, UserCenterAT.class).putExtra("userid", w)).setup().get();
        // Details fail with the not-found toast. The group and send taps must then do nothing, and
        // after the user is restored, follow still works.
        waitForToast("用户不存在");
        click(a, R.id.rela_usergroup);
        click(a, R.id.btn_sendmsg);
        synchronized (server.data) {
            server.data.users.put(w, wu);
        }
        click(a, R.id.btn_follow);
        waitFor(() -> "我关注".equals(text(a, R.id.btn_follow)));
        assertTrue(rel(me, w).follows);
    }

    @Test
    public void followAndFavouriteFailWithoutLeavingTheDialog() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        rel(w, me).groupId = "2";
        shared(w, "r1", "今天去爬山");
        View r = row(Robolectric.buildActivity(UserCenterRecordListAT.class,
                new Intent(app, UserCenterRecordListAT.class).putExtra("userid", w)).setup().get().findViewById(R.id.listview), 0);
        // PhoneContactAT gets a ready-made list through the "mods" extra, skipping the
        // address-book step; IsFollow '0' makes its button offer a follow.
        java.util.ArrayList<com.project.myrecord.ClassMod.ContactMod> mods = new java.util.ArrayList<>();
        mods.add(new com.google.gson.Gson().fromJson("{ID:'" + w + "',ContactName:'老王',UserName:'王五',Avatar:'',IsFollow:'0'}",
                com.project.myrecord.ClassMod.ContactMod.class));
        View c = row(Robolectric.buildActivity(PhoneContactAT.class,
                new Intent(app, PhoneContactAT.class).putExtra("mods", mods)).setup().get().findViewById(R.id.listview), 0);
        // The server stops only after both lists are loaded, so only the taps' requests fail.
        server.stop();
        tapWhileDown(r.findViewById(R.id.btn_follow));
        tapWhileDown(r.findViewById(R.id.rela_collection));
        tapWhileDown(c.findViewById(R.id.btn_follow));
    }

    @Test
    public void voiceClipsInAUsersRecordsReleaseTheirPlayers() {
        String me = loginAs("13800000000", "pw1234", "我");
        String w = server.addUser("13800000003", "pw", "王五");
        rel(w, me).groupId = "2";
        for (int i = 1; i <= 2; i++) {
            RecApi.Record rec = shared(w, "r" + i, "语音" + i);
            rec.voice = server.data.store("upload/t/v" + i + ".amr", "v" + i + ".amr", "voice", new byte[]{1}).key;
            rec.duration = "3";
        }
        // Every data source reports a 3000 ms clip, so each tap can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<UserCenterRecordListAT> c = Robolectric.buildActivity(UserCenterRecordListAT.class,
                new Intent(app, UserCenterRecordListAT.class).putExtra("userid", w)).setup();
        ListView lv = c.get().findViewById(R.id.listview);
        row(lv, 1);
        row(lv, 0).findViewById(R.id.rela_voice_paly).performClick();
        // The activity's current player is read straight after each tap. Switching clips must end
        // the first player, and stopping then replaying must end the second and start a new one.
        // Destroying the screen must end whichever player is current.
        MediaPlayer first = c.get().mMediaPlayer;
        row(lv, 1).findViewById(R.id.rela_voice_paly).performClick(); // another clip
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = c.get().mMediaPlayer;
        row(lv, 1).findViewById(R.id.rela_voice_paly).performClick(); // stop
        row(lv, 1).findViewById(R.id.rela_voice_paly).performClick(); // play it again
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertTrue(c.get().mMediaPlayer.isPlaying());
        c.destroy(); // leaving the screen
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(c.get().mMediaPlayer).getState());
    }
}
