/*
 * Tests the home calendar tab and the my-records tab of MainActivity. Records are written straight
 * into the test server's data, each with a chosen creation time, so moving between days can be
 * checked. Every access to server.data is synchronized on that object, since the app's requests
 * may reach it off the test thread. Helpers tap a calendar day, drag the pull-to-refresh view and
 * open a row's popup menu, and the test then waits for the list's row texts to match. Later tests
 * cover the group checkboxes, the home tab's poll thread and the voice players, read by
 * reflection.
 */
package com.project.myrecord.UIPage;

import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.project.myrecord.AppTestBase;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.FragmentPage.IndexFragment1;
import com.project.myrecord.server.RecApi;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** R1, R2, R9, R10, R11: the home calendar and my records tab, and the actions on my records. */
public class RecordListJobsTest extends AppTestBase {
    private String me;
    /**
     * Counter behind the record ids t1, t2 and so on. It starts at 0 in each test instance, so the
     * first record of a test is t1.
     */
    private int seq;

    @Before
    public void logIn() {
        TIMManager.clearForTest();
        me = loginAs("13800000001", "pw123456", "我");
    }

    /** A record stored on the server as if saved at that time. */
    private RecApi.Record record(String owner, String content, String groups, LocalDateTime at) {
        // The save API is skipped so the creation time can be set directly. groups lists group
        // ids, each followed by ';', as in "1;2;". An empty string leaves the record shared with
        // no group.
        RecApi.Record r = new RecApi.Record();
        r.id = "t" + (++seq);
        r.userId = owner;
        r.content = content;
        r.groups = groups;
        r.created = at;
        synchronized (server.data) {
            server.data.records.put(r.id, r);
        }
        return r;
    }

    /** The author puts the viewer into one of the groups. */
    private void putInGroup(String author, String viewer, String group) {
        synchronized (server.data) {
            // rels maps author to viewer to relation. A missing inner map or relation is created,
            // and an existing relation only has its groupId replaced.
            server.data.rels.computeIfAbsent(author, k -> new LinkedHashMap<>())
                    .computeIfAbsent(viewer, k -> new RecApi.Rel()).groupId = group;
        }
    }

    private boolean isRead(String recordId) {
        synchronized (server.data) {
            // The server marks a read as the key "viewer|recordId" in its read set.
            return server.data.read.contains(me + "|" + recordId);
        }
    }

    private static void waitShown(ListView lv, String... texts) {
        // With no texts given, the wait is for an empty list.
        waitFor(() -> rowTexts(lv).equals(Arrays.asList(texts)));
    }

    /** A finger drag over the pull-to-refresh view: dy > 0 pulls down, dy < 0 pulls up. */
    private static void pull(View v, int dy) {
        // Sends four events at x=100: down, a 40px move in the drag direction, a move to the full
        // offset, then up. For dy=400 the y values are 100, 140, 500, 500. For dy=-400 they are
        // 700, 660, 300, 300.
        long t = SystemClock.uptimeMillis();
        int y0 = dy > 0 ? 100 : 700, step = dy > 0 ? 40 : -40;
        int[][] moves = {{MotionEvent.ACTION_DOWN, y0}, {MotionEvent.ACTION_MOVE, y0 + step},
                {MotionEvent.ACTION_MOVE, y0 + dy}, {MotionEvent.ACTION_UP, y0 + dy}};
        for (int[] m : moves) {
            MotionEvent e = MotionEvent.obtain(t, t, m[0], 100, m[1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** A reload sets the adapter again, so the first row is a new view. */
    private static void waitReloaded(ListView lv, View inOldRow) {
        waitFor(() -> {
            // rowTexts is called before child 0 is read, as openMenu also does before getChildAt.
            // The wait ends once child 0 holds a different view object under the old view's id.
            rowTexts(lv);
            return lv.getChildAt(0).findViewById(inOldRow.getId()) != inOldRow;
        });
    }

    private MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the records tab and waits for its first list. */
    private View openMyRecords(MainActivity main) {
        main.findViewById(R.id.record_tab).performClick();
        // recordfragment3 has no view until its tab is shown, so the wait is needed before the
        // view is returned.
        waitFor(() -> main.recordfragment3.getView() != null);
        return main.recordfragment3.getView();
    }

    private PopupWindow openMenu(MainActivity main, ListView lv, int row) {
        rowTexts(lv);
        // Tapping a row's more icon shows the dim overlay view_zhezhao and a popup. The
        // application's latest popup is returned as that menu.
        lv.getChildAt(row).findViewById(R.id.img_more).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_zhezhao).getVisibility());
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void homeShowsTheDaysSharedRecordsByGroup() {
        String b = server.addUser("13800000002", "pw", "小白");
        String c = server.addUser("13800000003", "pw", "小陈");
        // The second and third users put me in groups 1 and 2. By default only today's group-1
        // record shows. Yesterday's record is on another day, the third user's shared record is in
        // group 2, and the unshared record has empty groups.
        putInGroup(b, me, "1");
        putInGroup(c, me, "2");
        LocalDateTime now = LocalDateTime.now();
        RecApi.Record today = record(b, "今天的记录", "1;", now);
        record(b, "昨天的记录", "1;", now.minusDays(1));
        RecApi.Record other = record(c, "朋友的记录", "2;", now);
        record(c, "没有分享的记录", "", now);

        MainActivity main = openMain();
        View home = main.indexFragment1.getView();
        ListView lv = home.findViewById(R.id.listview);
        waitShown(lv, "今天的记录");
        assertEquals("家人", ((TextView) home.findViewById(R.id.tv_1)).getText().toString());
        assertEquals("朋友", ((TextView) home.findViewById(R.id.tv_2)).getText().toString());
        // The 朋友 slot shows its unread mark for the third user's unseen record. Opening the
        // default group marks only today's shown record as read on the server.
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_c2).getVisibility()); // unread in 朋友
        waitFor(() -> isRead(today.id));
        assertFalse(isRead(other.id));

        // another day from the calendar, then pulled back to today, and not beyond
        LocalDate y = LocalDate.now().minusDays(1);
        ((CalendarView) home.findViewById(R.id.calendarView)).clickDay(y.getYear(), y.getMonthValue(), y.getDayOfMonth());
        waitShown(lv, "昨天的记录");
        View puller = home.findViewById(R.id.pullToRefreshView);
        // From yesterday, a downward pull moves forward to today. A second pull would pass today,
        // so it is refused with a toast.
        pull(puller, 400);
        waitShown(lv, "今天的记录");
        pull(puller, 400);
        waitForToast("无法查看下一日期");

        // another group: its records, its unread mark cleared, marked read on the server
        home.findViewById(R.id.line_2).performClick();
        waitShown(lv, "朋友的记录");
        assertEquals(View.GONE, home.findViewById(R.id.img_c2).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_2).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.view_1).getVisibility());
        waitFor(() -> isRead(other.id));
    }

    @Test
    public void myRecordsDayByDay() {
        LocalDateTime now = LocalDateTime.now();
        record(me, "我今天写的", "", now);
        // The record from two days ago is reached through the calendar. The record by another user
        // never shows in my list.
        record(me, "我前天写的", "", now.minusDays(2));
        String someone = server.addUser("13800000002", "pw", "别人");
        record(someone, "别人写的", "", now);

        MainActivity main = openMain();
        View page = openMyRecords(main);
        ListView lv = page.findViewById(R.id.listview);
        waitShown(lv, "我今天写的");
        View card = lv.getChildAt(0); // my own card: no 私信/关注, and no avatar yet shows the placeholder
        assertEquals(View.GONE, card.findViewById(R.id.btn_sendmsg).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.btn_follow).getVisibility());
        assertEquals(R.drawable.ic_avatar, Shadows.shadowOf(((android.widget.ImageView) card.findViewById(R.id.img_headicon)).getDrawable()).getCreatedFromResId());

        LocalDate d = LocalDate.now().minusDays(2);
        ((CalendarView) page.findViewById(R.id.calendarView)).clickDay(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
        waitShown(lv, "我前天写的");
        View puller = page.findViewById(R.id.pullToRefreshView);
        pull(puller, -400); // up: the next day, which has nothing
        waitShown(lv);
        pull(puller, -400);
        // Here an upward pull moves forward a day: from two days ago to yesterday, which is empty,
        // then to today, and a third pull is refused.
        waitShown(lv, "我今天写的");
        pull(puller, -400);
        waitForToast("无法查看下一日期");

        // a refused list shows the server's message
        synchronized (server.data) {
            server.data.users.remove(me);
        }
        pull(puller, 400);
        waitForToast("用户不存在，请重新登录");
    }

    @Test
    public void deleteOneOfMyRecords() {
        // The kept record is five minutes older and comes first, so row 0 is 留着 and row 1 is 删掉.
        // The menu is opened on row 1.
        RecApi.Record keep = record(me, "留着", "", LocalDateTime.now().minusMinutes(5));
        RecApi.Record gone = record(me, "删掉", "", LocalDateTime.now());
        MainActivity main = openMain();
        ListView lv = openMyRecords(main).findViewById(R.id.listview);
        waitShown(lv, "留着", "删掉");

        PopupWindow menu = openMenu(main, lv, 1);
        menu.getContentView().findViewById(R.id.tv_delete).performClick();
        // After the delete succeeds, the list reloads to one row, the popup closes and the overlay
        // hides. Only the chosen record is gone from the server.
        waitForToast("操作成功");
        waitShown(lv, "留着");
        assertFalse(menu.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.view_zhezhao).getVisibility());
        synchronized (server.data) {
            assertFalse(server.data.records.containsKey(gone.id));
            assertTrue(server.data.records.containsKey(keep.id));
        }
    }

    @Test
    public void copyARecordsTextAndLink() {
        // This is the test's first record, so its id is t1.
        RecApi.Record r = record(me, "要复制的文字", "", LocalDateTime.now());
        MainActivity main = openMain();
        ListView lv = openMyRecords(main).findViewById(R.id.listview);
        waitShown(lv, "要复制的文字");
        ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);

        openMenu(main, lv, 0).getContentView().findViewById(R.id.tv_copytext).performClick();
        waitForToast("复制成功");
        assertEquals("要复制的文字", cb.getPrimaryClip().getItemAt(0).getText().toString());

        openMenu(main, lv, 0).getContentView().findViewById(R.id.tv_copylink).performClick();
        // Copy link puts the server base URL followed by "share/" and the record id, here
        // "share/t1".
        assertEquals(server.baseUrl() + "share/" + r.id, cb.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void chooseTheGroupsARecordIsSharedTo() {
        // A record shared as "1;" shows cb_1 checked and labelled with group 1's name, and cb_2
        // unchecked.
        RecApi.Record r = record(me, "分享给家人", "1;", LocalDateTime.now());
        MainActivity main = openMain();
        ListView lv = openMyRecords(main).findViewById(R.id.listview);
        waitShown(lv, "分享给家人");
        rowTexts(lv);
        CheckBox cb1 = lv.getChildAt(0).findViewById(R.id.cb_1);
        CheckBox cb2 = lv.getChildAt(0).findViewById(R.id.cb_2);
        assertEquals("家人", cb1.getText().toString());
        assertTrue(cb1.isChecked());
        assertFalse(cb2.isChecked());

        // Checking cb_2 appends "2;", giving "1;2;". The list is rebuilt, so the old checkbox
        // views are stale and must be looked up again.
        cb2.performClick();
        waitReloaded(lv, cb2);
        synchronized (server.data) {
            assertEquals("1;2;", r.groups);
        }
        CheckBox c1 = lv.getChildAt(0).findViewById(R.id.cb_1);
        // Unchecking cb_1 removes only "1;", leaving "2;".
        c1.performClick();
        waitReloaded(lv, c1);
        synchronized (server.data) {
            assertEquals("2;", r.groups);
        }
        assertFalse(((CheckBox) lv.getChildAt(0).findViewById(R.id.cb_1)).isChecked());
        assertTrue(((CheckBox) lv.getChildAt(0).findViewById(R.id.cb_2)).isChecked());

        // a record whose sharing was stopped keeps its groups
        synchronized (server.data) {
            // checkState "3" marks the record's sharing as stopped. Tapping today's date again
            // reloads the list, so the row shows 停止分享.
            r.checkState = "3";
        }
        LocalDate t = LocalDate.now();
        ((CalendarView) main.recordfragment3.getView().findViewById(R.id.calendarView))
                .clickDay(t.getYear(), t.getMonthValue(), t.getDayOfMonth());
        waitFor(() -> {
            rowTexts(lv);
            return ((TextView) lv.getChildAt(0).findViewById(R.id.tv_state)).getText().toString().equals("停止分享");
        });
        CheckBox c3 = lv.getChildAt(0).findViewById(R.id.cb_3);
        // While sharing is stopped, a checkbox tap is refused with a toast. The box stays
        // unchecked and groups stay "2;".
        c3.performClick();
        waitForToast("该记录已停止分享");
        assertFalse(c3.isChecked());
        synchronized (server.data) {
            assertEquals("2;", r.groups);
        }
    }

    /** R1: with no groups the home tab still opens, its group bar empty. */
    @Test
    public void homeOpensWithNoGroups() {
        synchronized (server.data) {
            server.data.groups.clear();
        }
        View home = openMain().indexFragment1.getView();
        // With the group list cleared, the group bar still becomes visible, but its first slot
        // stays hidden.
        waitFor(() -> home.findViewById(R.id.line_user_group).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.line_1).getVisibility());
    }

    /** R1: a day that answers fewer groups leaves no slot of the longer list to tap. */
    @Test
    public void fewerGroupsHideTheLeftoverSlot() {
        View home = openMain().indexFragment1.getView();
        // Four groups are answered at first. Removing index 3 leaves three, so once another day
        // loads, line_4 must hide while line_3 stays visible.
        waitFor(() -> home.findViewById(R.id.line_4).getVisibility() == View.VISIBLE);
        synchronized (server.data) {
            server.data.groups.remove(3);
        }
        LocalDate y = LocalDate.now().minusDays(1);
        ((CalendarView) home.findViewById(R.id.calendarView)).clickDay(y.getYear(), y.getMonthValue(), y.getDayOfMonth());
        waitFor(() -> home.findViewById(R.id.line_4).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.line_3).getVisibility());
    }

    /** R1: closing the tab screen ends the home tab's 30-second group poll. */
    @Test
    public void closingTheTabsEndsTheGroupPoll() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The poll thread is a private field of IndexFragment1 and is read by reflection.
        // Destroying the activity must end it within the 2-second join.
        Field f = IndexFragment1.class.getDeclaredField("thread");
        f.setAccessible(true);
        Thread poll = (Thread) f.get(c.get().indexFragment1);
        assertTrue(poll.isAlive());
        c.pause().stop().destroy();
        poll.join(2000);
        assertFalse(poll.isAlive());
    }

    @Test
    public void followAndFavouriteOnAHomeCardFailWithoutLeavingTheDialog() {
        String b = server.addUser("13800000002", "pw", "小白");
        putInGroup(b, me, "1");
        record(b, "今天的记录", "1;", LocalDateTime.now());
        ListView lv = openMain().indexFragment1.getView().findViewById(R.id.listview);
        waitShown(lv, "今天的记录");
        // Both taps come after server.stop(), so their requests fail. tapWhileDown makes each tap
        // in that state.
        server.stop();
        tapWhileDown(lv.getChildAt(0).findViewById(R.id.btn_follow));
        tapWhileDown(lv.getChildAt(0).findViewById(R.id.rela_collection));
    }

    @Test
    public void aGroupWhoseIdHoldsAnothersStaysApart() {
        synchronized (server.data) {
            // Group "12" contains "1" as a substring. It joins the four default groups as the
            // fifth, so it shows in cb_5.
            RecApi.Group g = new RecApi.Group();
            g.id = "12";
            g.name = "亲戚";
            g.icon = server.data.groups.get(0).icon;
            server.data.groups.add(g);
        }
        RecApi.Record r = record(me, "只给亲戚", "12;", LocalDateTime.now());
        MainActivity main = openMain();
        ListView lv = openMyRecords(main).findViewById(R.id.listview);
        waitShown(lv, "只给亲戚");
        CheckBox c1 = lv.getChildAt(0).findViewById(R.id.cb_1);
        assertFalse(c1.isChecked());
        assertTrue(((CheckBox) lv.getChildAt(0).findViewById(R.id.cb_5)).isChecked());
        // Checking and then unchecking group 1 must add and remove only "1;", leaving the stored
        // groups as "12;".
        c1.performClick();
        waitReloaded(lv, c1);
        CheckBox again = lv.getChildAt(0).findViewById(R.id.cb_1);
        again.performClick();
        waitReloaded(lv, again);
        synchronized (server.data) {
            assertEquals("12;", r.groups);
        }
    }

    @Test
    public void aReusedGroupPickerRowShowsItsOwnGroup() {
        RecApi.Record r = record(me, "选分组", "", LocalDateTime.now());
        MainActivity main = openMain();
        ListView lv = openMyRecords(main).findViewById(R.id.listview);
        waitShown(lv, "选分组");
        lv.getChildAt(0).findViewById(R.id.tv_groupName).performClick();
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView groups = pop.getContentView().findViewById(R.id.listview);
        // The picker popup lists the groups. The wait lasts until it has more than one row view,
        // since the test reuses row 0's view for position 1.
        waitFor(() -> groups.getChildCount() > 1);
        View row = groups.getChildAt(0);
        row.findViewById(R.id.rela_item).performClick(); // 家人
        row = groups.getAdapter().getView(1, row, groups); // the row's view comes back for 朋友
        // The row for 朋友 must show unchecked, even though its view came from the row just
        // selected.
        assertFalse(((CheckBox) row.findViewById(R.id.cb_check)).isChecked());
        row.findViewById(R.id.rela_item).performClick();
        // Confirming with both groups selected saves "1;2;" on the server, which the test waits
        // for.
        pop.getContentView().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> {
            synchronized (server.data) {
                return "1;2;".equals(r.groups);
            }
        });
    }

    @Test
    public void myVoiceClipsReleaseTheirPlayers() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        for (int i = 1; i <= 2; i++) {
            // 语音1 is one minute old and 语音2 two minutes old. Each gets a stored one-byte .amr file
            // and duration "3".
            RecApi.Record r = record(me, "语音" + i, "", now.minusMinutes(i));
            r.voice = server.data.store("upload/t/v" + i + ".amr", "v" + i + ".amr", "voice", new byte[]{1}).key;
            r.duration = "3";
        }
        // Every data source is reported as a 3000 ms clip, so the shadow players can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ListView lv = openMyRecords(c.get()).findViewById(R.id.listview);
        waitShown(lv, "语音1", "语音2");
        lv.getChildAt(0).findViewById(R.id.rela_voice_paly).performClick();
        MediaPlayer first = player(c.get().recordfragment3);
        lv.getChildAt(1).findViewById(R.id.rela_voice_paly).performClick(); // another clip
        // Playing another clip must release the previous player, which leaves it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(first).getState());
        MediaPlayer second = player(c.get().recordfragment3);
        lv.getChildAt(1).findViewById(R.id.rela_voice_paly).performClick(); // stop
        lv.getChildAt(1).findViewById(R.id.rela_voice_paly).performClick(); // play it again
        // Stopping a clip and playing it again must release the player that played it before.
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(second).getState());
        // Destroying the activity must release the tab's current player as well.
        c.destroy();
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(player(c.get().recordfragment3)).getState());
    }

    /** The tab's current voice player (the field is the fragment package's own). */
    private static MediaPlayer player(Object tab) throws Exception {
        // The field is looked up on the runtime class of tab. getDeclaredField throws
        // NoSuchFieldException when that class does not itself declare mMediaPlayer.
        java.lang.reflect.Field f = tab.getClass().getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(tab);
    }
}
