package com.project.myrecord.UIPage;

import com.project.myrecord.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** A1–A6: start and account. */
public class AccountJobsTest extends AppTestBase {
    @Test
    public void launchWithoutSavedPasswordOpensLogin() {
        WelcomeAT welcome = Robolectric.buildActivity(WelcomeAT.class).setup().get();
        assertEquals(LoginAT.class.getName(), waitForStarted(welcome).getComponent().getClassName());
    }
}
