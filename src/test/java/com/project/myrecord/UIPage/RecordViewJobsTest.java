/*
 * Robolectric tests for the screen that shows one record and for the favourites list, run against
 * the in-process fake server in server.data. The helpers seed users, uploads, records and
 * favourites by calling that server's handlers directly, without going through the UI. Each test
 * then builds an activity, waits with waitFor for its asynchronous load, clicks views, and checks
 * both the widgets and what server.data recorded. Every test starts with users(), which fills the
 * shared me and author fields. Tests that set the static OnekeyShare.testPlatform reset it in a
 * finally block so later tests see null again.
 */
package com.project.myrecord.UIPage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;


import com.project.myrecord.AppTestBase;
import com.project.myrecord.ClassMod.RecordMod;
import com.project.myrecord.R;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.server.RecApi;

import org.junit.Test;

import cn.sharesdk.onekeyshare.OnekeyShare;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** R12–R21: looking at a record and acting on it (detail page and the favourites list). */
public class RecordViewJobsTest extends AppTestBase {
    /**
     * me is the logged-in user and author is a second account that exists only on the server, so
     * the author's records are seen from someone else's side.
     */
    private String me, author;


    /**
     * Must run before any helper that takes a user id. Only me gets a session; author is added on
     * the server and is never logged in.
     */
    private void users() {
        me = loginAs("13800000001", "secret1", "Me");
        author = server.addUser("13800000002", "secret2", "Author");
    }

    /** Uploads a file the way WebHelper.UpdateFile does and returns its served URL. */
    private String upload(String type, String name, byte[] bytes) {
        // Builds the same upload call the app sends: the bytes go in the file part, and the
        // FileType and FileName parameters describe them. The server's "Path" from the data block
        // is the URL that later Photo, Voice, Video and File parameters refer to.
        RecApi.Upload part = new RecApi.Upload();
        part.fileName = name;
        part.bytes = bytes;
        Map<String, String> p = new HashMap<>();
        p.put("FileType", type);
        p.put("FileName", name);
        // data() fails the test with the server's msg if the upload is refused, so a bad upload
        // never yields a null path.
        return (String) data(server.data.call("UploadAllFile.ashx", "UploadFile", p, part)).get("Path");
    }

    /** SaveRecord as AddRecordAT sends it; kv = Content, Photo, Voice, ... pairs. Returns the record id. */
    private String save(String user, String... kv) {
        // Every parameter is a string, and SaveType is fixed at "1" for each record saved here.
        Map<String, String> p = new HashMap<>();
        p.put("SaveType", "1");
        p.put("UserID", user);
        // kv is read in pairs, so an odd length makes kv[i + 1] throw. For example ("Content",
        // "x", "Photo", "p;") adds two parameters.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        data(server.data.call("Record.ashx", "SaveRecord", p, null));
        // The id is the last key that server.data.records iterates over. This relies on that order
        // putting the record just saved last.
        String id = null;
        for (String k : server.data.records.keySet()) id = k;
        return id;
    }

    /**
     * Uses the same RecordCollection call that un-favouriting from the list sends, so the
     * favourite is stored without opening a screen.
     */
    private void favourite(String user, String record) {
        Map<String, String> p = new HashMap<>();
        p.put("UserID", user);
        p.put("RecordID", record);
        data(server.data.call("Collection.ashx", "RecordCollection", p, null));
    }

    /**
     * The unchecked cast covers the untyped "data" map in the server's reply.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> env) {
        // The reply's code must equal a boxed Integer 0, not a Long or a String. On any other code
        // the assertion shows the server's msg.
        assertEquals(String.valueOf(env.get("msg")), 0, env.get("code"));
        return (Map<String, Object>) env.get("data");
    }

    /** RecordDetailAT as MyPinglunListAT / MyJubaoListAT start it, once its card is filled. */
    private RecordDetailAT detail(String record) {
        // The activity reads the record id from the "modid" extra.
        Intent i = new Intent(app, RecordDetailAT.class).putExtra("modid", record);
        RecordDetailAT a = Robolectric.buildActivity(RecordDetailAT.class, i).setup().get();
        // The username is filled only when the record's details have arrived. Waiting for either
        // user's name means the helper returns only after that load.
        waitFor(() -> text(a, R.id.tv_username).equals("Author") || text(a, R.id.tv_username).equals("Me"));
        return a;
    }

    /**
     * This overload reads a view on a whole screen; the View overload below reads inside a single
     * list row.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the next activity that from started, and stores its intent in got[0] so the caller
     * can check the extras. It asserts the target class, then starts that screen through
     * follow(Intent).
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls, Intent[] got) {
        got[0] = waitForStarted(from);
        assertEquals(cls.getName(), got[0].getComponent().getClassName());
        return follow(got[0]);
    }

    @Test
    public void detailShowsTheRecordAndHidesFollowOnMine() {
        users();
        String id = save(author, "Content", "今天去爬山");
        RecordDetailAT a = detail(id);
        // The record belongs to author and carries no Link, so the follow button shows and the
        // link row stays hidden.
        assertEquals("查看记录", text(a, R.id.frame_navbar_tv_title));
        assertEquals("今天去爬山", text(a, R.id.tv_record_text));
        assertTrue(text(a, R.id.tv_from_msg).contains("来自"));
        assertEquals("关注", text(a, R.id.btn_follow));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_follow).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.line_link).getVisibility());

        // On the user's own record, both the follow and the message buttons are hidden.
        RecordDetailAT mine = detail(save(me, "Content", "我的记录"));
        assertEquals(View.GONE, mine.findViewById(R.id.btn_follow).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.btn_sendmsg).getVisibility());
    }

    @Test
    public void shareReportsThePickedPlatformAndRefreshesTheCount() {
        users();
        String id = save(author, "Content", "分享我");
        RecordDetailAT a = detail(id);
        assertEquals("0", text(a, R.id.tv_share));
        a.findViewById(R.id.img_share).performClick();
        // The share control opens an AlertDialog list of platforms. Item 1 must be reported to the
        // server as type "2".
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sheet).clickOnItem(1); // 微信朋友圈
        // The share count changes only after the server has stored the share, so waiting for "1"
        // also waits for that call.
        waitFor(() -> text(a, R.id.tv_share).equals("1"));
        assertEquals(1, server.data.shares.size());
        assertEquals("2", server.data.shares.get(0).type);
        assertEquals(me, server.data.shares.get(0).userId);
        assertEquals(id, server.data.shares.get(0).recordId);

        // closing the sheet reports nothing
        a.findViewById(R.id.img_share).performClick();
        // The negative button closes the sheet. waitFor with an always-true condition is only a
        // settling step before checking that no second share arrived.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertEquals(1, server.data.shares.size());
    }

    @Test
    public void favouriteThenUnfavourite() {
        users();
        String id = save(author, "Content", "收藏我");
        RecordDetailAT a = detail(id);
        // The same control toggles: the first click adds the favourite, the second removes it, and
        // each click is confirmed by its own toast.
        a.findViewById(R.id.img_collection).performClick();
        waitForToast("收藏成功");
        assertEquals("1", text(a, R.id.tv_collection));
        assertEquals(1, server.data.favs.size());
        assertEquals(me, server.data.favs.get(0).userId);

        a.findViewById(R.id.img_collection).performClick();
        waitForToast("取消收藏成功");
        assertEquals("0", text(a, R.id.tv_collection));
        assertTrue(server.data.favs.isEmpty());
    }

    @Test
    public void favouritesListShowsNewestFavouriteFirst() {
        users();
        String first = save(author, "Content", "第一条");
        String second = save(author, "Content", "第二条");
        favourite(me, first);
        favourite(me, second);
        // Both favourites go through the server before the list opens, so its first load already
        // holds two rows.
        MyShoucangListAT a = Robolectric.buildActivity(MyShoucangListAT.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // It waits for both the adapter count and the laid-out children, because getChildAt
        // returns null until the rows exist.
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals("我的点赞", text(a, R.id.frame_navbar_tv_title));
        // second was favourited last and sits in row 0, so the list is ordered by time of
        // favouriting, newest first.
        assertEquals("第二条", text(list.getChildAt(0), R.id.tv_record_text));
        assertEquals("第一条", text(list.getChildAt(1), R.id.tv_record_text));
        assertEquals(View.GONE, a.findViewById(R.id.line_nocontent).getVisibility());

        // un-favouriting from the list sends RecordCollection and turns the count back
        list.getChildAt(0).findViewById(R.id.rela_collection).performClick();
        // The server's favourite count falls from 2 to 1 first; the row's counter turns to "0"
        // after that.
        waitFor(() -> server.data.favs.size() == 1);
        waitFor(() -> text(list.getChildAt(0), R.id.tv_collection).equals("0"));
    }

    @Test
    public void favouritesPageOnAtTheBottomAndASharedRowReloadsWithoutDuplicates() {
        users();
        // Eleven favourites: the first load is expected to bring 10, and scrolling to the bottom
        // should fetch the 11th.
        for (int i = 1; i <= 11; i++) favourite(me, save(author, "Content", "记录" + i));
        // This static test hook makes the share below go to "QQ", reported as type "4". The
        // finally block puts it back to null.
        OnekeyShare.testPlatform = "QQ";
        try {
            MyShoucangListAT a = Robolectric.buildActivity(MyShoucangListAT.class).setup().get();
            ListView lv = a.findViewById(R.id.listview);
            waitFor(() -> lv.getAdapter().getCount() == 10);
            lv.smoothScrollToPosition(10);
            // Each poll moves the main looper's clock forward 50 ms so the smooth scroll
            // progresses while the next page's reply arrives in real time.
            waitFor(() -> { // the scroll runs on the looper's clock, the page's answer on real time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return lv.getAdapter().getCount() >= 11;
            });
            assertEquals(11, lv.getAdapter().getCount());
            // Newest first means the first page holds 记录11 to 记录2, so position 10 is 记录1, the
            // oldest.
            assertEquals("记录1", ((RecordMod) a.recordMods.get(10)).getContent());

            lv.getChildAt(0).findViewById(R.id.rela_share).performClick();
            waitFor(() -> server.data.shares.size() == 1);
            assertEquals("4", server.data.shares.get(0).type);
            // A share reloads the list from the first page. The count going from 11 back to 10,
            // and not to 21, shows that the reload replaces the rows.
            waitFor(() -> lv.getAdapter().getCount() != 11);
            assertEquals(10, lv.getAdapter().getCount());
        } finally {
            OnekeyShare.testPlatform = null;
        }
    }

    @Test
    public void favouritesListEmptyOrRefused() {
        users();
        MyShoucangListAT a = Robolectric.buildActivity(MyShoucangListAT.class).setup().get();
        // With no favourites, the empty view is shown and the ListView is hidden.
        waitFor(() -> a.findViewById(R.id.line_nocontent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.listview).getVisibility());

        // With me removed from the server's users, the next load is refused and only the toast
        // shows it.
        server.data.users.remove(me);
        Robolectric.buildActivity(MyShoucangListAT.class).setup();
        waitForToast("用户不存在，请重新登录");
    }

    @Test
    public void photoOpensFullScreenAtThePickedOneAndDoubleTapCloses() {
        users();
        // Three uploads with different one-byte contents, so each has its own path.
        String p1 = upload("image", "a.jpg", new byte[]{1}), p2 = upload("image", "b.jpg", new byte[]{2}),
                p3 = upload("image", "c.jpg", new byte[]{3});
        // Photo is a list of paths each ending in ";", including the last one.
        RecordDetailAT a = detail(save(author, "Content", "照片", "Photo", p1 + ";" + p2 + ";" + p3 + ";"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_3).getVisibility());
        // Clicking the second thumbnail passes its own path as "nowurl", and the pager opens on
        // index 1 of the three.
        a.findViewById(R.id.img_2).performClick();
        Intent[] got = new Intent[1];
        LookImgAT look = follow(a, LookImgAT.class, got);
        assertEquals(p2, got[0].getStringExtra("nowurl"));
        android.support.v4.view.ViewPager pager = look.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // a device has been up for longer than the 500 ms double-tap window; taps 1 s apart don't close
        View page = pager.getChildAt(0);
        // Moving the clock 1 s before the first tap keeps the first tap from counting as the
        // second half of a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.performClick();
        assertFalse(look.isFinishing());
        // This tap comes right after the previous one with no clock movement, so it falls within
        // the window and closes the viewer.
        page.performClick();
        assertTrue(look.isFinishing());
    }

    @Test
    public void videoPlaysTheServedUrl() throws Exception {
        users();
        // Eight fixed bytes. fetch at the end checks that the served URL returns them unchanged.
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        String v = upload("video", "clip.mp4", clip);
        RecordDetailAT a = detail(save(author, "Content", "视频", "Video", v, "Duration", "5"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.line_video).getVisibility());
        a.findViewById(R.id.img_on_off).performClick();
        VideoPlayAT play = follow(a, VideoPlayAT.class, new Intent[1]);
        // Robolectric's ShadowVideoView records the URI it was given and its play state, so the
        // screen must have set the served URL and started playback.
        ShadowVideoView video = Shadow.extract((VideoView) play.findViewById(R.id.video));
        assertEquals(v, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertArrayEquals(clip, fetch(v));
    }

    @Test
    public void voiceClipPlaysOnDetailAndInTheList() throws Exception {
        users();
        // Gives every data source a 3000 ms clip so Robolectric's MediaPlayer shadow can prepare
        // and play the served URLs.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        byte[] amr = "#!AMR\n1234".getBytes("US-ASCII");
        String voice = upload("voice", "v.amr", amr);
        String id = save(author, "Content", "语音", "Voice", voice, "Duration", "3");
        RecordDetailAT a = detail(id);
        // tv_voice shows the saved Duration parameter, "3".
        assertEquals("3", text(a, R.id.tv_voice));
        a.findViewById(R.id.rela_voice_paly).performClick();
        assertEquals(DataSource.toDataSource(voice), shadowOf(a.mMediaPlayer).getDataSource());
        assertTrue(a.mMediaPlayer.isPlaying());
        a.findViewById(R.id.rela_voice_paly).performClick(); // stop
        assertFalse(a.mMediaPlayer.isPlaying());
        // After a stop, the next click is expected to play on a new player, which is why
        // a.mMediaPlayer is read again here.
        a.findViewById(R.id.rela_voice_paly).performClick(); // replay on a fresh player
        assertTrue(a.mMediaPlayer.isPlaying());
        assertArrayEquals(amr, fetch(voice));

        String voice2 = upload("voice", "v2.amr", amr);
        favourite(me, id);
        favourite(me, save(author, "Content", "语音2", "Voice", voice2, "Duration", "3"));
        MyShoucangListAT list = Robolectric.buildActivity(MyShoucangListAT.class).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        waitFor(() -> lv.getChildCount() == 2);
        lv.getChildAt(0).findViewById(R.id.rela_voice_paly).performClick();
        // mp keeps the first row's player, because list.mMediaPlayer is replaced when the second
        // clip starts.
        MediaPlayer mp = list.mMediaPlayer;
        assertTrue(mp.isPlaying());
        lv.getChildAt(1).findViewById(R.id.rela_voice_paly).performClick(); // a second clip while the first plays
        assertFalse(mp.isPlaying());
        assertTrue(list.mMediaPlayer.isPlaying());
        // The comparison uses sets because the newest-first order decides which row holds which
        // clip. The test only requires that the two players took the two URLs.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(DataSource.toDataSource(voice), DataSource.toDataSource(voice2))),
                new java.util.HashSet<>(java.util.Arrays.asList(shadowOf(mp).getDataSource(), shadowOf(list.mMediaPlayer).getDataSource())));
    }

    @Test
    public void documentOpensTheOnlinePreview() {
        users();
        // 2048 bytes is shown as "2KB" (2048 / 1024 = 2).
        String doc = upload("file", "计划.docx", new byte[2048]);
        RecordDetailAT a = detail(save(author, "Content", "文件", "File", doc + ";"));
        assertEquals("计划.docx", text(a, R.id.tv_filename1));
        assertEquals("2KB", text(a, R.id.tv_typeandsize1));
        a.findViewById(R.id.rela_file1).performClick();
        Intent[] got = new Intent[1];
        WebViewAT web = follow(a, WebViewAT.class, got);
        // The document opens in the Office Online viewer, with the file URL passed as an encoded
        // src parameter.
        String url = "https://view.officeapps.live.com/op/view.aspx?src=" + android.net.Uri.encode(doc);
        assertEquals(url, got[0].getStringExtra("url"));
        assertEquals("预览", text(web, R.id.frame_navbar_tv_title));
        ShadowWebView wv = Shadow.extract(web.findViewById(R.id.webview));
        assertEquals(url, wv.getLastLoadedUrl());
    }

    @Test
    public void webLinkOpensInTheTitledWebView() {
        users();
        // The link points back at the fake server, so the web view loads a reachable URL.
        String link = server.baseUrl() + "share/x";
        RecordDetailAT a = detail(save(author, "Content", "看这个", "Link", link));
        assertEquals(View.VISIBLE, a.findViewById(R.id.line_link).getVisibility());
        a.findViewById(R.id.line_link).performClick();
        WebViewTitleAT web = follow(a, WebViewTitleAT.class, new Intent[1]);
        assertEquals("网页链接", text(web, R.id.frame_navbar_tv_title));
        ShadowWebView wv = Shadow.extract(web.findViewById(R.id.webview));
        assertEquals(link, wv.getLastLoadedUrl());
    }

    @Test
    public void longTextExpandsAndCollapses() {
        users();
        // Eight lines are more than the five shown when collapsed, so the "全文" toggle appears.
        String longText = "1\n2\n3\n4\n5\n6\n7\n8";
        RecordDetailAT a = detail(save(author, "Content", longText));
        TextView body = a.findViewById(R.id.tv_record_text), all = a.findViewById(R.id.tv_record_all);
        // The toggle is decided only after the text has been laid out, hence the wait.
        waitFor(() -> all.getVisibility() == View.VISIBLE);
        assertEquals("全文", all.getText().toString());
        assertEquals(5, body.getMaxLines());
        all.performClick();
        assertEquals("收起", all.getText().toString());
        // Expanding lifts the limit to Integer.MAX_VALUE; collapsing sets it back to 5.
        assertEquals(Integer.MAX_VALUE, body.getMaxLines());
        all.performClick();
        assertEquals("全文", all.getText().toString());
        assertEquals(5, body.getMaxLines());

        // in the favourites list the same, and a short text shows no toggle
        String shortId = save(author, "Content", "短");
        // The first key iterated is taken to be the long record saved above. Favouriting it before
        // the short one puts it in row 1, newest first.
        favourite(me, server.data.records.keySet().iterator().next());
        favourite(me, shortId);
        MyShoucangListAT list = Robolectric.buildActivity(MyShoucangListAT.class).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        waitFor(() -> lv.getChildCount() == 2 && lv.getChildAt(1).findViewById(R.id.tv_record_all).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.tv_record_all).getVisibility());
        TextView rowAll = lv.getChildAt(1).findViewById(R.id.tv_record_all);
        rowAll.performClick();
        assertEquals("收起", rowAll.getText().toString());
        rowAll.performClick();
        assertEquals("全文", rowAll.getText().toString());
    }

    @Test
    public void favouritesFollowAndFavouriteFailWithoutLeavingTheDialog() {
        users();
        favourite(me, save(author, "Content", "收藏的"));
        // One favourite row is loaded before the server stops, so the row exists but the taps
        // below get no reply.
        ListView lv = Robolectric.buildActivity(MyShoucangListAT.class).setup().get().findViewById(R.id.listview);
        waitFor(() -> lv.getChildCount() == 1);
        server.stop();
        tapWhileDown(lv.getChildAt(0).findViewById(R.id.btn_follow));
        tapWhileDown(lv.getChildAt(0).findViewById(R.id.rela_collection));
    }

    /**
     * Reloading puts a new short record at row 0 in front of the long one, so a measurement
     * remembered by row position would be wrong here.
     */
    @Test
    public void aReloadedFavouritesListMeasuresEachTextAgain() {
        users();
        favourite(me, save(author, "Content", "1\n2\n3\n4\n5\n6\n7\n8"));
        OnekeyShare.testPlatform = "QQ";
        try {
            ListView lv = Robolectric.buildActivity(MyShoucangListAT.class).setup().get().findViewById(R.id.listview);
            waitFor(() -> lv.getChildCount() == 1 && lv.getChildAt(0).findViewById(R.id.tv_record_all).getVisibility() == View.VISIBLE);
            favourite(me, save(author, "Content", "短"));
            // With testPlatform set, the share goes out without a sheet and triggers the reload.
            lv.getChildAt(0).findViewById(R.id.rela_share).performClick(); // a shared row reloads the list
            waitFor(() -> lv.getChildCount() == 2 && lv.getChildAt(1).findViewById(R.id.tv_record_all).getVisibility() == View.VISIBLE);
            assertEquals("短", text(lv.getChildAt(0), R.id.tv_record_text));
            // Row 0 now holds the short text and must hide the toggle, while row 1 keeps it.
            assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.tv_record_all).getVisibility());
        } finally {
            OnekeyShare.testPlatform = null;
        }
    }

    public void voicePlayersAreReleasedWhenReplacedAndOnLeaving() throws Exception {
        users();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        byte[] amr = "#!AMR\n1234".getBytes("US-ASCII");
        String id = save(author, "Content", "语音", "Voice", upload("voice", "v.amr", amr), "Duration", "3");
        ActivityController<RecordDetailAT> c = Robolectric.buildActivity(RecordDetailAT.class,
                new Intent(app, RecordDetailAT.class).putExtra("modid", id)).setup();
        RecordDetailAT a = c.get();
        waitFor(() -> text(a, R.id.tv_voice).equals("3"));
        a.findViewById(R.id.rela_voice_paly).performClick();
        a.findViewById(R.id.rela_voice_paly).performClick(); // stop
        MediaPlayer stopped = a.mMediaPlayer;
        a.findViewById(R.id.rela_voice_paly).performClick(); // play again
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
        c.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.mMediaPlayer).getState());

        favourite(me, id);
        favourite(me, save(author, "Content", "语音2", "Voice", upload("voice", "v2.amr", amr), "Duration", "3"));
        ActivityController<MyShoucangListAT> lc = Robolectric.buildActivity(MyShoucangListAT.class).setup();
        ListView lv = lc.get().findViewById(R.id.listview);
        waitFor(() -> lv.getChildCount() == 2);
        lv.getChildAt(0).findViewById(R.id.rela_voice_paly).performClick();
        MediaPlayer first = lc.get().mMediaPlayer;
        lv.getChildAt(1).findViewById(R.id.rela_voice_paly).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        lc.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lc.get().mMediaPlayer).getState());
    }

    /** The user-id bridge "adr" is only on the app's own pages, not on a record's link or a document preview. */
    @Test
    public void outsidePagesGetNoUserIdBridge() {
        users();
        RecordDetailAT a = detail(save(author, "Content", "看这个", "Link", server.baseUrl() + "share/x"));
        a.findViewById(R.id.line_link).performClick();
        WebViewTitleAT titled = follow(a, WebViewTitleAT.class, new Intent[1]);
        ShadowWebView tw = Shadow.extract(titled.findViewById(R.id.webview));
        // No "adr" JavaScript interface is registered on the page opened from a record's link.
        assertNull(tw.getJavascriptInterface("adr"));
        String doc = upload("file", "计划.docx", new byte[2048]);
        RecordDetailAT b = detail(save(author, "Content", "文件", "File", doc + ";"));
        b.findViewById(R.id.rela_file1).performClick();
        WebViewAT preview = follow(b, WebViewAT.class, new Intent[1]);
        android.webkit.WebView view = preview.findViewById(R.id.webview);
        ShadowWebView pw = Shadow.extract(view);
        assertNull(pw.getJavascriptInterface("adr"));
        // The preview's WebViewClient adds "adr" when a link leads to the app's own page and
        // removes it for any other URL, which it then loads.
        pw.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.notesapp.example/WebPage/Opinion.html");
        assertNotNull(pw.getJavascriptInterface("adr")); // a link to the app's own page gets it back
        pw.getWebViewClient().shouldOverrideUrlLoading(view, server.baseUrl() + "share/y");
        assertNull(pw.getJavascriptInterface("adr"));
        assertEquals(server.baseUrl() + "share/y", pw.getLastLoadedUrl());
    }
}
