/*
 * Runs the app's launch path under Robolectric on a fixed 360x640 dp xxhdpi screen and reports
 * where it ends up. It can store a login for the given phone first, then starts WelcomeAT and
 * builds the activity that WelcomeAT starts. It lets the main looper settle, lays the window out
 * by hand, and prints the visible text that collect gathers. It also draws the window into a PNG.
 * The server comes from AppTestBase and is started and stopped around this test.
 */
package com.project.myrecord;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.myrecord.UIPage.WelcomeAT;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches the app from its launcher against the stand-in backend,
 * prints the screen it lands on and saves a screenshot to target/screen.png.
 * -Dphone=... -Dpassword=... seeds that user and saves the login, so the start resumes the session.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        // Both properties default to empty, so without -Dphone no login is stored and the launch
        // starts from nothing.
        String phone = System.getProperty("phone", ""), password = System.getProperty("password", "");
        if (!phone.isEmpty()) {
            // The name uses the last four characters, so 13800000001 gives User0001. Math.max
            // keeps the start at 0 for shorter input, so "12" gives User12.
            loginAs(phone, password, "User" + phone.substring(Math.max(0, phone.length() - 4)));
        }
        System.out.println("Backend: " + server.baseUrl());
        Activity welcome = Robolectric.buildActivity(WelcomeAT.class).setup().get();
        // Only the class name is taken from the started Intent. The activity is rebuilt without
        // that Intent, so any extras it carried are dropped.
        Class<?> target = Class.forName(waitForStarted(welcome).getComponent().getClassName());
        ActivityController<?> c = Robolectric.buildActivity((Class<? extends Activity>) target).setup();
        // Twenty rounds of idle plus a 50 ms sleep, about one second, let replies from background
        // threads reach the main looper before the capture.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Activity shown = c.get();
        View root = shown.getWindow().getDecorView();
        // At xxhdpi (3x), 1080x1920 px is the 360x640 dp screen. Measuring and laying out here
        // gives views real bounds, which the visible-rect check in collect and the draw both need.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("Landed on: " + shown.getClass().getName());
        System.out.println("Visible text:" + text);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality of 100 has no effect. The target directory must already
        // exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Walks the tree depth-first and appends each TextView's text on its own line, indented two
     * spaces. When the text is empty it appends the hint in brackets instead.
     */
    private static void collect(View v, StringBuilder out) {
        // A hidden or fully clipped view is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and hints are included.
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                out.append("\n  ").append(t);
            } else if (hint != null && hint.length() > 0) {
                out.append("\n  [").append(hint).append("]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
