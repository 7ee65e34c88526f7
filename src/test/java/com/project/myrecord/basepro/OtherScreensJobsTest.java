/*
 * Robolectric tests that build the basepro demo screens, the two video test screens, two screens
 * expected to stay empty, messageFragment2 and the uikit WebView activity, then check their views
 * against the test server from AppTestBase. Users reach that server either directly through
 * addUser or through its own SendSecurityCode and Register requests. The pull-to-refresh list is
 * driven with synthetic touch drags. Asynchronous results are awaited with waitFor on a view or
 * log condition instead of fixed sleeps.
 */
package com.project.myrecord.basepro;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.project.myrecord.AppTestBase;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.FragmentPage.messageFragment2;
import com.project.myrecord.UIPage.LocalFileAT;
import com.project.myrecord.UIPage.TestAT;
import com.project.myrecord.UIPage.TestAT2;
import com.project.myrecord.UIPage.ViewOfficeAT;
import com.tencent.qcloud.uikit.common.component.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** O1–O4: the basepro demo screens, the video test screens and the empty screens. */
public class OtherScreensJobsTest extends AppTestBase {
    /**
     * The source both video screens must hand to their VideoView; o3 compares it with the shadow's
     * path for TestAT and with its URI for TestAT2.
     */
    private static final String DEMO_VIDEO = "https://media.example/UploadFile/groupIcon/2019/3/bf887d7a-efb8-4e01-ade5-d69d42cb78e8.mp4";

    /**
     * A prefix match over every line ShadowLog captured, so a message that carries a changing
     * value after the fixed text still counts.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) if (i.msg.startsWith(msg)) return true;
        return false;
    }

    /** A finger drag of dy pixels on the view, as a pull to refresh (dy > 0) or load more (dy < 0). */
    private static void drag(View v, int dy) {
        // All events share downTime t, so the view sees them as one gesture. For dy = 600 the
        // finger goes down at 100, moves through 250, 400, 550 and 700, and lifts at 700 at t+50.
        // For dy = -600 it runs from 700 back to 100.
        long t = SystemClock.uptimeMillis();
        int y = dy > 0 ? 100 : 700;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 4; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 4, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** Registers a user through the server's own requests, as RegistAT does (SendSecurityCode, Register). */
    private void register(String phone, String name) {
        // One map serves both requests, so Phone and Module also travel with Register, joined
        // there by the code, name and password.
        java.util.Map<String, String> p = new java.util.HashMap<>();
        p.put("Phone", phone);
        p.put("Module", "2");
        server.data.call("Public.ashx", "SendSecurityCode", p, null);
        // Reads back the code the server issued to this phone by the request above, so Register
        // must come after it.
        p.put("SecurityCode", server.data.lastCode(phone));
        p.put("UserName", name);
        p.put("Password", "pw1234");
        // A reply code of 0 is the only result accepted as a successful registration.
        assertEquals(0, server.data.call("Login.ashx", "Register", p, null).get("code"));
    }

    @Test
    public void o1_mainPostsDemoLoginAndButtonOpensDemo() {
        // Added before setup because the demo login that o1 awaits is posted while the activity
        // starts.
        server.addUser("demo_user", "PASSWORD_PLACEHOLDER", "demo");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(a.getSupportActionBar());
        assertTrue(a.findViewById(R.id.btn_todemo).isShown());
        assertFalse(a.findViewById(R.id.tabs_rg).isShown());
        waitFor(() -> logged("主线程方法返回key=")); // the demo's answer came back
        a.findViewById(R.id.btn_todemo).performClick();
        Intent it = waitForStarted(a);
        assertEquals(DemoActivity.class.getName(), it.getComponent().getClassName());
    }

    @Test
    public void o2_demoListsContactsAndRefreshes() {
        // These two registrations are the two rows the demo list must show after its first load.
        register("13900000001", "张三");
        register("13900000002", "李四");
        DemoActivity a = Robolectric.buildActivity(DemoActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listview);
        waitFor(() -> lv.getCount() == 2);
        assertEquals("demo标题", ((TextView) a.findViewById(R.id.frame_navbar_tv_title)).getText().toString());
        assertEquals("姓名：张三", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.my_item_text)).getText().toString());
        // Registered after the first load, so only the refresh below can bring the count to 3.
        register("13900000003", "王五");
        View pull = a.findViewById(R.id.PullToRefreshView);
        drag(pull, 600);
        waitFor(() -> pull.getScrollY() == 0); // the refresh answer came back
        assertEquals(3, lv.getCount());
        drag(pull, -600); // load more: the demo has nothing more to load, the footer closes again
        // No wait comes before this check, so the footer must already be closed by the time the
        // drag's up event returns.
        assertEquals(0, pull.getScrollY());
        assertEquals(3, lv.getCount());
    }

    @Test
    public void o3_videoScreensHandTheVideoToThePlayer() {
        TestAT a = Robolectric.buildActivity(TestAT.class).setup().get();
        // VideoView is a framework class, so its shadow records the source handed to it and the
        // playback state.
        ShadowVideoView v = Shadows.shadowOf((VideoView) a.findViewById(R.id.surface_view));
        assertEquals(DEMO_VIDEO, v.getVideoPath());
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        TestAT2 b = Robolectric.buildActivity(TestAT2.class).setup().get();
        ShadowVideoView w = Shadows.shadowOf((VideoView) b.findViewById(R.id.surface_view));
        assertEquals(DEMO_VIDEO, w.getVideoURIString());
        // TestAT2 must set a URI rather than a path and must not be left in the started state.
        assertTrue(w.getCurrentVideoState() != ShadowVideoView.START);
    }

    @Test
    public void o4_emptyScreensOpen() {
        // Each screen counts as empty when its content frame holds exactly the one inflated root.
        for (Class<? extends android.app.Activity> c : java.util.Arrays.asList(ViewOfficeAT.class, LocalFileAT.class))
            assertEquals(1, ((android.view.ViewGroup) Robolectric.buildActivity(c).setup().get().findViewById(android.R.id.content)).getChildCount());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        messageFragment2 f = new messageFragment2();
        // commitNow runs the transaction at once, so the fragment's view exists for the next
        // assertion.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertTrue(f.getView().isShown());
        String page = server.baseUrl() + "share/none";
        Intent it = new Intent().putExtra("url", page).putExtra("title", "帮助");
        // This WebView is the uikit activity class; the android.webkit.WebView inside it is found
        // by id and cast, as at the next assertion.
        WebView w = Robolectric.buildActivity(WebView.class, it).setup().get();
        assertEquals("帮助", ((TextView) w.findViewById(com.tencent.qcloud.uikit.R.id.frame_navbar_tv_title)).getText().toString());
        assertEquals(page, Shadows.shadowOf((android.webkit.WebView) w.findViewById(com.tencent.qcloud.uikit.R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void o4_webViewGivesNoUserIdToOutsidePages() {
        Intent it = new Intent().putExtra("url", server.baseUrl() + "share/none").putExtra("title", "帮助");
        WebView w = Robolectric.buildActivity(WebView.class, it).setup().get();
        // A page loaded from the server's base URL must find no JavaScript interface registered
        // under "adr".
        assertNull(Shadows.shadowOf((android.webkit.WebView) w.findViewById(com.tencent.qcloud.uikit.R.id.webview)).getJavascriptInterface("adr"));
    }

    @Test
    public void o2_failedRefreshClosesTheHeader() {
        register("13900000001", "张三");
        DemoActivity a = Robolectric.buildActivity(DemoActivity.class).setup().get();
        waitFor(() -> ((ListView) a.findViewById(R.id.listview)).getCount() == 1);
        // With the server stopped, the refresh request fails. The test passes only if the header
        // still returns to a scroll of 0.
        server.stop();
        View pull = a.findViewById(R.id.PullToRefreshView);
        drag(pull, 600);
        waitFor(() -> pull.getScrollY() == 0);
    }
}
