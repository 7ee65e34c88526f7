package com.project.myrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/** Starts the stand-in backend and points the app at it through its own setting, AppConfig.setWebsUrl. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected APP app;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        app = APP.getInstance();
        // AppConfig keeps its preferences in statics, which outlive one test's application.
        Field f = AppConfig.class.getDeclaredField("appConfig");
        f.setAccessible(true);
        f.set(null, null);
        AppConfig.initInstance(app);
        AppConfig.setWebsUrl(app, server.baseUrl());
    }

    @After
    public void stopServer() {
        // A reply still on its way would otherwise be delivered into the next test's application.
        com.project.myrecord.frame.Volley.VolleySingle.getVolleySingle(app).getRequestQueue().cancelAll(r -> true);
        server.stop();
    }

    /** Idles the main looper until the condition holds (Volley answers on its own threads). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent waitForStarted(Activity a) {
        final Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** Logs in as a user registered on the server, the way LoginAT stores it. */
    protected String loginAs(String phone, String password, String name) {
        String id = server.addUser(phone, password, name);
        AppConfig.setUserid(app, id);
        AppConfig.setUserphone(app, phone);
        AppConfig.setPwd(app, password);
        return id;
    }

    /** Reads a file the server serves back. */
    protected static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Sets up the activity a started Intent names, with that Intent (as the system would start it). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent it) {
        try {
            Class<T> c = (Class<T>) Class.forName(it.getComponent().getClassName());
            return Robolectric.buildActivity(c, it).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Resumes the stored login the way the launcher does (WelcomeAT: AppLogin, GetMyInfo, IM login); returns the Intent it starts. */
    protected Intent resumeSession() {
        Activity welcome = org.robolectric.Robolectric.buildActivity(com.project.myrecord.UIPage.WelcomeAT.class).setup().get();
        Intent next = waitForStarted(welcome);
        waitFor(() -> com.tencent.imsdk.TIMManager.getInstance().getLoginUser() != null);
        return next;
    }

    /** Lays a record list out (480 x 4000 px) and returns the record texts (tv_record_text) of its rows. */
    protected static java.util.List<String> rowTexts(android.widget.ListView lv) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(com.project.myrecord.R.id.tv_record_text);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** Taps v while the server is down: the progress dialog the tap shows closes and 操作失败 is shown. */
    protected static void tapWhileDown(View v) {
        int toasts = ShadowToast.shownToastCount();
        v.performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.junit.Assert.assertTrue(d.isShowing());
        waitFor(() -> ShadowToast.shownToastCount() > toasts && !d.isShowing());
        org.junit.Assert.assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
    }
}
