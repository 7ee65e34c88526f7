/*
 * Drives the comment and report screens under Robolectric against the test server held by the base
 * class. Each test seeds a logged-in user and a second user's record through direct server calls,
 * and opens an activity with that record's id in the "recordid" extra. It then checks the rendered
 * list, the header count, the intents started and the result returned. seed() must run before any
 * api call that passes me, bob or rec, because it is what fills those fields. A screen opened for
 * a result is built separately, and its result is handed back with receiveResult, so the list's
 * reload path runs as the framework would drive it.
 */
package com.project.myrecord.UIPage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.myrecord.AppTestBase;
import com.project.myrecord.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** P1–P6: comments and reports on records. */
public class CommentJobsTest extends AppTestBase {
    /**
     * These hold the user ids of the logged-in user and the second user, and the id of the only
     * seeded record. All three stay null until seed() runs.
     */
    String me, bob, rec;

    /**
     * Logs in as the first user, adds the second user, and saves one record owned by the second
     * user through the server's SaveRecord method. rec is taken as the first key of the server's
     * record map, so it names the new record only when that map held no records before.
     */
    private void seed() {
        me = loginAs("13800000001", "secret1", "我");
        bob = server.addUser("13800000002", "secret2", "Bob");
        api("Record.ashx", "SaveRecord", "UserID", bob, "SaveType", "1", "Content", "Bob的记录");
        rec = server.data.records.keySet().iterator().next();
    }

    /**
     * Calls a server method directly, without going through the app. kv is read as name/value
     * pairs, so ("UserID", bob, "RecordID", rec) becomes the parameters Method, UserID and
     * RecordID. An odd-length kv throws at kv[i + 1].
     */
    private Map<String, Object> api(String file, String method, String... kv) {
        Map<String, String> p = new HashMap<>();
        p.put("Method", method);
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        Map<String, Object> r = server.data.call(file, method, p, null);
        // Code 0 means success. Any other code fails the test, with the server's msg as the
        // assertion message.
        assertEquals(String.valueOf(r.get("msg")), (Object) 0, r.get("code"));
        return r;
    }

    private static <T extends Activity> T open(Class<T> c, String recordid) {
        Intent it = new Intent().putExtra("recordid", recordid);
        // setup() takes the activity through create, start and resume. A null recordid passes a
        // null intent, which the screens listing the current user's own items use.
        return Robolectric.buildActivity(c, recordid == null ? null : it).setup().get();
    }

    /**
     * Measures and lays out the window at a fixed 480x800. Until this runs the ListView has
     * created no row views, and getChildAt returns null.
     */
    private static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 800);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String header(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_pinlun_count)).getText().toString();
    }

    /** Scrolls the list to its end and lets it settle, as the user's swipe does. */
    private static void scrollToEnd(Activity a) throws Exception {
        ListView lv = list(a);
        // Selecting the last row and laying out again moves the visible rows to the end of the
        // list.
        lv.setSelection(lv.getCount() - 1);
        layout(a);
        // The list's scroll listener is private to AbsListView, so it is read by reflection and
        // told the scroll went idle. In p5 this idle callback is what loads the next page.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void p1_commentsListedWithCountAndOthersProfileOpens() {
        seed();
        // The second user's comment is saved first and mine second. The list shows the newest
        // first, so row 0 is mine and row 1 is the second user's.
        api("CommentReport.ashx", "SaveComment", "UserID", bob, "RecordID", rec, "Content", "第一条[微笑]");
        api("CommentReport.ashx", "SaveComment", "UserID", me, "RecordID", rec, "Content", "第二条");
        RecordPinglunListAT a = open(RecordPinglunListAT.class, rec);
        waitFor(() -> list(a).getCount() == 2);
        layout(a);
        assertEquals("评论(2)", header(a));
        assertEquals("写评论", ((TextView) a.findViewById(R.id.btn_pinglun)).getText().toString());
        View newest = list(a).getChildAt(0), older = list(a).getChildAt(1);
        assertEquals("我", text(newest, R.id.tv_name));
        assertEquals("第一条[微笑]", text(older, R.id.tv_content));
        // my own avatar does nothing; Bob's opens his profile; a comment's text opens the record
        newest.findViewById(R.id.img_headicon).performClick();
        // getNextStartedActivity returns null when nothing was started, which is how the test
        // shows that a tap on one's own avatar does nothing.
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        older.findViewById(R.id.img_headicon).performClick();
        assertEquals(bob, Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("userid"));
        older.findViewById(R.id.tv_content).performClick();
        Intent detail = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(RecordDetailAT.class.getName(), detail.getComponent().getClassName());
        assertEquals(rec, detail.getStringExtra("modid"));
        // leaving without a new comment does not tell the record list to update
        click(a, R.id.frame_navbar_btn_back);
        assertTrue(a.isFinishing());
        // Result code 1 is what the screen returns after a comment was added (see p2). Any other
        // code means the caller is not asked to refresh.
        assertFalse(Shadows.shadowOf(a).getResultCode() == 1);
    }

    @Test
    public void p2_commentWithEmojiShowsInListAndCountGoesBack() {
        seed();
        RecordPinglunListAT a = open(RecordPinglunListAT.class, rec);
        // With no comments the empty view line_nocontent shows, and the test waits for it before
        // writing a comment.
        waitFor(() -> a.findViewById(R.id.line_nocontent).getVisibility() == View.VISIBLE);
        assertEquals("评论(0)", header(a));
        click(a, R.id.btn_pinglun);
        Intent it = waitForStarted(a);
        // The writer is built from the intent the list started, so it gets the same recordid
        // extra.
        AddPinglunAT w = Robolectric.buildActivity(AddPinglunAT.class, it).setup().get();
        type(w, R.id.edit_content, "好");
        ((android.widget.EditText) w.findViewById(R.id.edit_content)).setSelection(1);
        click(w, R.id.rela_expression);
        assertEquals(View.VISIBLE, w.findViewById(R.id.rela_emoji).getVisibility());
        layout(w);
        ViewGroup pager = w.findViewById(R.id.emoji_viewpager);
        // Grid of the first emoji page. Tapping its cell 0 inserts the tag [微笑] at the cursor.
        GridView grid = pager.getChildAt(0).findViewById(R.id.gridview_emoji);
        grid.getChildAt(0).findViewById(R.id.img).performClick();
        assertEquals("好[微笑]", ((TextView) w.findViewById(R.id.edit_content)).getText().toString());
        click(w, R.id.btn_send);
        waitForToast("评论成功");
        assertTrue(w.isFinishing());
        assertEquals("好[微笑]", server.data.comments.get(0).content);
        // The writer's result code and intent are passed back to the list, which reloads and shows
        // the one new comment.
        Shadows.shadowOf(a).receiveResult(it, Shadows.shadowOf(w).getResultCode(), Shadows.shadowOf(w).getResultIntent());
        waitFor(() -> list(a).getCount() == 1);
        assertEquals("评论(1)", header(a));
        assertEquals(View.VISIBLE, list(a).getVisibility());
        click(a, R.id.frame_navbar_btn_back);
        ShadowActivity sa = Shadows.shadowOf(a);
        // After a comment was added, leaving the list returns code 1 to its caller, with the
        // record id in resultStr and "1" in resultStr2.
        assertEquals(1, sa.getResultCode());
        assertEquals(rec, sa.getResultIntent().getStringExtra("resultStr"));
        assertEquals("1", sa.getResultIntent().getStringExtra("resultStr2"));
    }

    @Test
    public void p2_refusedCommentStaysOpenAndBackspaceEmojiDeletesOneChar() {
        seed();
        AddPinglunAT w = open(AddPinglunAT.class, rec);
        click(w, R.id.rela_expression);
        layout(w);
        GridView grid = ((ViewGroup) w.findViewById(R.id.emoji_viewpager)).getChildAt(0).findViewById(R.id.gridview_emoji);
        // Cell 26 of the first emoji grid acts as backspace: it removes the one character before
        // the cursor. With the cursor at 0 there is nothing to remove, so nothing changes.
        View back = grid.getChildAt(26).findViewById(R.id.img);
        back.performClick(); // cursor at 0: nothing to delete
        type(w, R.id.edit_content, "ab");
        ((android.widget.EditText) w.findViewById(R.id.edit_content)).setSelection(2);
        back.performClick();
        assertEquals("a", ((TextView) w.findViewById(R.id.edit_content)).getText().toString());
        // Content made only of spaces is refused with a toast. The writer stays open and no
        // comment reaches the server.
        type(w, R.id.edit_content, "   ");
        click(w, R.id.btn_send);
        waitForToast("请输入评论内容");
        assertFalse(w.isFinishing());
        assertTrue(server.data.comments.isEmpty());
    }

    @Test
    public void p3_reportsListedWithCount() {
        seed();
        // The report is saved by the logged-in user on the second user's record. The report list
        // uses the same layout ids as the comment list, with its own header and button texts.
        api("CommentReport.ashx", "SaveReport", "UserID", me, "RecordID", rec, "Content", "广告");
        RecordJubaoListAT a = open(RecordJubaoListAT.class, rec);
        waitFor(() -> list(a).getCount() == 1);
        layout(a);
        assertEquals("举报(1)", header(a));
        assertEquals("写举报", ((TextView) a.findViewById(R.id.btn_pinglun)).getText().toString());
        assertEquals("广告", text(list(a).getChildAt(0), R.id.tv_content));
    }

    @Test
    public void p4_reportRecordShowsInListAndCountGoesBack() {
        seed();
        RecordJubaoListAT a = open(RecordJubaoListAT.class, rec);
        waitFor(() -> a.findViewById(R.id.line_nocontent).getVisibility() == View.VISIBLE);
        click(a, R.id.btn_pinglun);
        Intent it = waitForStarted(a);
        AddJubaoAT w = Robolectric.buildActivity(AddJubaoAT.class, it).setup().get();
        assertEquals("举报", ((TextView) w.findViewById(R.id.tv_title)).getText().toString());
        // The surrounding spaces are trimmed before sending, so the server stores "虚假内容".
        type(w, R.id.edit_content, " 虚假内容 ");
        click(w, R.id.btn_send);
        waitForToast("举报成功");
        assertTrue(w.isFinishing());
        // Only the result code is passed back, with no data intent, and the list still reloads
        // until its header reads 举报(1).
        Shadows.shadowOf(a).receiveResult(it, Shadows.shadowOf(w).getResultCode(), null);
        assertEquals("虚假内容", server.data.reports.get(0).content);
        waitFor(() -> "举报(1)".equals(header(a)));
        click(a, R.id.frame_navbar_btn_back);
        assertEquals(1, Shadows.shadowOf(a).getResultCode());
        assertEquals("1", Shadows.shadowOf(a).getResultIntent().getStringExtra("resultStr2"));
    }

    @Test
    public void p1_serverDownShowsFailure() {
        seed();
        // With the server stopped, the list's request fails and the screen shows the generic
        // failure toast.
        server.stop();
        open(RecordPinglunListAT.class, rec);
        waitForToast("操作失败");
    }

    @Test
    public void p5_myCommentsPagedAndRowOpensRecord() throws Exception {
        seed();
        // Twelve comments by me on one record. The first page holds 10, newest first, so row 0 is
        // 评论12. Each row also shows the commented record's text and its author's name.
        for (int i = 1; i <= 12; i++)
            api("CommentReport.ashx", "SaveComment", "UserID", me, "RecordID", rec, "Content", "评论" + i);
        MyPinglunListAT a = open(MyPinglunListAT.class, null);
        waitFor(() -> list(a).getCount() == 10);
        layout(a);
        View row = list(a).getChildAt(0);
        assertEquals("评论12", text(row, R.id.tv_content));
        assertEquals("Bob的记录", text(row, R.id.tv_recordcontent));
        assertEquals("Bob", text(row, R.id.tv_releasename));
        // Scrolling to the end loads the second page, which holds the remaining 2, so the list
        // grows to 12.
        scrollToEnd(a);
        waitFor(() -> list(a).getCount() == 12);
        scrollToEnd(a); // past the last page: nothing more
        // The test waits for the latest dialog, the loading dialog, to close before checking that
        // the count is still 12.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(12, list(a).getCount());
        layout(a);
        // The last visible row is tapped. Its intent opens the record detail, with the record id
        // under modid.
        list(a).getChildAt(list(a).getChildCount() - 1).performClick();
        Intent it = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(RecordDetailAT.class.getName(), it.getComponent().getClassName());
        assertEquals(rec, it.getStringExtra("modid"));
    }

    @Test
    public void p5_refusalShownWhenNotLoggedIn() {
        // loginAs is never called, so the server refuses the request as coming from an unknown
        // user, and the list stays empty.
        MyPinglunListAT a = open(MyPinglunListAT.class, null);
        waitForToast("用户不存在，请重新登录");
        assertEquals(0, list(a).getCount());
    }

    @Test
    public void p6_myReportsListedAndRowOpensRecord() {
        seed();
        // The report text keeps its emoji tag as written. Tapping the row opens the reported
        // record by its id.
        api("CommentReport.ashx", "SaveReport", "UserID", me, "RecordID", rec, "Content", "举报内容[微笑]");
        MyJubaoListAT a = open(MyJubaoListAT.class, null);
        waitFor(() -> list(a).getCount() == 1);
        layout(a);
        View row = list(a).getChildAt(0);
        assertEquals("举报内容[微笑]", text(row, R.id.tv_content));
        row.performClick();
        assertEquals(rec, Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("modid"));
    }
}
