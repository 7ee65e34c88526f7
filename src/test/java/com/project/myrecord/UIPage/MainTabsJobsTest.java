/*
 * Exercises the tab screen and its Me tab under Robolectric. Before each test the IM manager's
 * test state is cleared and a user is logged in. Each test then reaches MainActivity the way the
 * launcher does, through the intent that WelcomeAT starts. Tests tap tabs and rows, read the
 * intents they start, and replay results with receiveResult so the records tab reloads from the
 * test server. The web-page test follows the last started intent into WebViewAT and drives its
 * WebView shadow to check the loading dialog and the JavaScript bridge.
 */
package com.project.myrecord.UIPage;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.project.myrecord.AppTestBase;
import com.project.myrecord.R;
import com.project.myrecord.adapter.Adapter_MyRecord;
import com.project.myrecord.frame.CommWidget.RoundImageView;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** M1, M2, M4: the tab screen and the Me tab. */
public class MainTabsJobsTest extends AppTestBase {
    private String me;

    @Before
    public void clearIm() {
        // The IM manager's test state is reset before each login, so me is set afresh for every
        // test.
        TIMManager.clearForTest();
        me = loginAs("13900000001", "secret1", "Alice");
    }

    /** The tab screen as the launcher reaches it: WelcomeAT resumes the session and starts it. */
    private MainActivity openMain() {
        // WelcomeAT resumes the logged-in session and starts the tab screen. That started intent
        // is handed to follow, which returns the built MainActivity.
        return follow(waitForStarted(Robolectric.buildActivity(WelcomeAT.class).setup().get()));
    }

    /** The next screen of this app the activity started (skips the system permission request). */
    private static Intent nextScreen(MainActivity a) {
        Intent it;
        while ((it = Shadows.shadowOf(a).getNextStartedActivity()) != null && it.getComponent() == null) ;
        return it;
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** M1: each tab shows its page and a swipe checks its tab; a second tap on records opens AddRecordAT, whose save refreshes the list. */
    @Test
    public void tabsSwitchPagesAndRecordTabAdds() {
        MainActivity main = openMain();
        ViewPager vp = main.findViewById(R.id.fragment_vp);
        RadioGroup tabs = main.findViewById(R.id.tabs_rg);
        int[] ids = {R.id.index_tab, R.id.message_tab, R.id.record_tab, R.id.contact_tab, R.id.my_tab};
        // Tabs are tapped from last to first, so every tap changes the pager's page, the first tab
        // included.
        for (int i = ids.length - 1; i >= 0; i--) {
            click(main, ids[i]);
            assertEquals(i, vp.getCurrentItem());
            Fragment page = ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
            // The page must be shown and flagged visible to the user, not just selected in the
            // pager.
            waitFor(() -> page.getView() != null && page.getView().isShown());
            assertTrue(page.getUserVisibleHint());
        }
        // Moving the pager directly must check the matching radio button. Item 3 is contact_tab.
        vp.setCurrentItem(3);
        assertEquals(R.id.contact_tab, tabs.getCheckedRadioButtonId());
        assertNull(nextScreen(main));

        click(main, R.id.record_tab); // first tap selects the page only
        assertEquals(2, vp.getCurrentItem());
        ListView list = ((FragmentPagerAdapter) vp.getAdapter()).getItem(2).getView().findViewById(R.id.listview);
        // The record list starts with some other adapter. It switches to Adapter_MyRecord only
        // after a save result reloads it.
        waitFor(() -> list.getAdapter() != null && !(list.getAdapter() instanceof Adapter_MyRecord));
        assertNull(nextScreen(main));
        // A second tap while the records page is already current starts AddRecordAT.
        click(main, R.id.record_tab);
        Intent add = waitForStarted(main);
        assertEquals(AddRecordAT.class.getName(), add.getComponent().getClassName());

        // A record is saved straight on the server for the logged-in user. Result code 1 is then
        // returned to the tab screen, after which the list shows that one record through
        // Adapter_MyRecord.
        Map<String, String> p = new HashMap<>();
        p.put("UserID", me);
        p.put("SaveType", "1");
        p.put("Content", "saved from AddRecordAT");
        assertEquals(0, server.data.call("Record.ashx", "SaveRecord", p, null).get("code"));
        Shadows.shadowOf(main).receiveResult(add, 1, null);
        waitFor(() -> list.getAdapter() instanceof Adapter_MyRecord && list.getAdapter().getCount() == 1);
    }

    /** M2: the Me tab shows the cached profile (name, phone, sex icon, avatar URL) and the version. */
    @Test
    public void meTabShowsProfileAndVersion() {
        // Sex "2" selects the woman icon. The avatar path is relative, and the tab prefixes it
        // with the server's base URL.
        server.data.users.get(me).sex = "2";
        server.data.users.get(me).avatar = "upload/icon/group1.png";
        MainActivity main = openMain();
        click(main, R.id.my_tab);
        // tv_username is null until the Me page's view exists, so the test waits for it before
        // reading the profile.
        waitFor(() -> main.findViewById(R.id.tv_username) != null);
        assertEquals("Alice", text(main, R.id.tv_username));
        assertEquals("13900000001", text(main, R.id.tv_userphone));
        ImageView sex = main.findViewById(R.id.img_sex);
        assertEquals(R.mipmap.icon_woman, Shadows.shadowOf(sex.getDrawable()).getCreatedFromResId());
        assertEquals(server.baseUrl() + "upload/icon/group1.png",
                ((RoundImageView) main.findViewById(R.id.img_headicon)).getImageURL());
        assertEquals("版本号:1.0", text(main, R.id.tv_version));
    }

    /** M4: each web row opens WebViewAT with its URL and title; the page gets the user id through window.adr. */
    @Test
    public void meTabWebPages() throws Exception {
        MainActivity main = openMain();
        click(main, R.id.my_tab);
        waitFor(() -> main.findViewById(R.id.rela_aboutus) != null);
        String web = "https://www.notesapp.example/WebPage/";
        // Each row pairs a view id with the url and title extras its tap must put into the
        // WebViewAT intent. The intent from the last row is kept and used to open the page.
        Object[][] rows = {
                {R.id.rela_change_pwd, web + "UpdatePwd.html", "修改密码"},
                {R.id.rela_change_phone, web + "UpdatePhone.html", "修改手机"},
                {R.id.rela_feedbook, web + "Opinion.html", "意见反馈"},
                {R.id.rela_helpcenter, web + "MyWeb.html?type=1", "帮助中心"},
                {R.id.rela_aboutus, web + "MyWeb.html?type=2", "关于我们"}};
        Intent last = null;
        for (Object[] r : rows) {
            click(main, (Integer) r[0]);
            last = waitForStarted(main);
            assertEquals(WebViewAT.class.getName(), last.getComponent().getClassName());
            assertEquals(r[1], last.getStringExtra("url"));
            assertEquals(r[2], last.getStringExtra("title"));
        }
        WebViewAT page = follow(last);
        assertEquals("关于我们", ((TextView) page.findViewById(R.id.frame_navbar_tv_title)).getText().toString());
        WebView wv = page.findViewById(R.id.webview);
        ShadowWebView sw = Shadows.shadowOf(wv);
        assertEquals(web + "MyWeb.html?type=2", sw.getLastLoadedUrl());
        // The page shows a loading dialog while its URL loads. The shadow WebView never finishes
        // loading by itself, so onPageFinished is called by hand to close the dialog.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        sw.getWebViewClient().onPageFinished(wv, sw.getLastLoadedUrl()); // as the engine reports it
        assertFalse(spinner.isShowing());
        // The bridge object is registered under the name "adr" and its type is not named here.
        // getUserid is therefore called by reflection, and it must return the logged-in user's id.
        Object adr = sw.getJavascriptInterface("adr");
        assertEquals(me, adr.getClass().getMethod("getUserid").invoke(adr));
    }

    /** A web page closed with Back leaves the activity stack: the current activity is not the destroyed page. */
    @Test
    public void closedPageLeavesTheActivityStack() {
        Intent it = new Intent(app, WebViewAT.class).putExtra("url", "https://www.notesapp.example/WebPage/Opinion.html");
        org.robolectric.android.controller.ActivityController<WebViewAT> c = Robolectric.buildActivity(WebViewAT.class, it).setup();
        // After setup the web page is the app activity manager's current activity. After Back and
        // destroy it must no longer be.
        assertTrue(c.get() == com.project.myrecord.frame.APP._activityManager.getCurActivity());
        c.get().onBackPressed();
        c.pause().stop().destroy();
        assertFalse(c.get() == com.project.myrecord.frame.APP._activityManager.getCurActivity());
    }
}
