/*
 * Drives the launch, login, SMS-code, registration, policy-popup and logout screens against the
 * server from AppTestBase. Each test checks which activity is started, which toast is shown, and
 * what ends up in AppConfig and on the server. Activities are built directly, filled with type and
 * tapped with click. Server replies arrive off the main thread, so results are awaited through
 * waitFor, waitForStarted or waitForToast. A stored session is seeded with loginAs before
 * WelcomeAT is launched.
 */
package com.project.myrecord.UIPage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.project.myrecord.AppTestBase;
import com.project.myrecord.R;
import com.project.myrecord.frame.AppConfig;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A1–A6: start and account. */
public class AccountJobsTest extends AppTestBase {
    @Before
    public void clearIm() {
        // The IM login user is kept statically, so it is cleared before each test; otherwise the
        // null login-user checks could see an earlier test's login.
        TIMManager.clearForTest();
    }

    /**
     * Returns the class name of the next activity this one starts. It fails through waitFor's
     * timeout if nothing starts within about 400 rounds of 25 ms.
     */
    private static String startedName(Activity a) {
        return waitForStarted(a).getComponent().getClassName();
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void launchWithoutSavedPasswordOpensLogin() {
        // Nothing is stored here, and AppTestBase resets AppConfig before each test, so the launch
        // has no password to resume with.
        WelcomeAT welcome = Robolectric.buildActivity(WelcomeAT.class).setup().get();
        assertEquals(LoginAT.class.getName(), waitForStarted(welcome).getComponent().getClassName());
    }

    /** A1: the stored login is resumed: AppLogin, GetMyInfo cached, IM logged in, tabs opened. */
    @Test
    public void launchResumesStoredSession() {
        // This stores the id, phone and password a successful login would leave behind.
        String id = loginAs("13800000001", "secret1", "Alice");
        WelcomeAT welcome = Robolectric.buildActivity(WelcomeAT.class).setup().get();
        assertEquals(MainActivity.class.getName(), startedName(welcome));
        assertTrue(welcome.isFinishing());
        assertTrue(AppConfig.getMyinfoKey(app).contains("Alice"));
        // The IM login finishes after the tabs are started, so it is awaited separately.
        waitFor(() -> id.equals(TIMManager.getInstance().getLoginUser()));
        // The user signature the app stored must be the one the server holds for this user.
        assertEquals(server.data.users.get(id).userSig, AppConfig.getUserSig(app));
    }

    /** A1: a stored password the server refuses (changed elsewhere) falls back to the login screen. */
    @Test
    public void launchWithRefusedLoginOpensLogin() {
        loginAs("13800000002", "secret1", "Bob");
        // The server still expects secret1, so the resumed AppLogin with oldpass is refused.
        AppConfig.setPwd(app, "oldpass");
        WelcomeAT welcome = Robolectric.buildActivity(WelcomeAT.class).setup().get();
        assertEquals(LoginAT.class.getName(), startedName(welcome));
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    /** A2: phone + password login stores the session and opens the tabs. */
    @Test
    public void passwordLogin() {
        String id = server.addUser("13800000003", "secret1", "Carol");
        LoginAT login = Robolectric.buildActivity(LoginAT.class).setup().get();
        type(login, R.id.edit_loginname, "13800000003");
        type(login, R.id.edit_password, "secret1");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), startedName(login));
        assertEquals(id, AppConfig.getUserid(app));
        assertEquals("secret1", AppConfig.getPwd(app));
        assertEquals("13800000003", AppConfig.getUserphone(app));
        waitFor(() -> id.equals(TIMManager.getInstance().getLoginUser()));
    }

    /** A2: empty password and a wrong password are refused with their messages; nothing stored. */
    @Test
    public void passwordLoginRefusals() {
        server.addUser("13800000004", "secret1", "Dan");
        LoginAT login = Robolectric.buildActivity(LoginAT.class).setup().get();
        type(login, R.id.edit_loginname, "13800000004");
        // The empty-password toast is checked right after the click without waiting, so this check
        // happens before any request is sent.
        click(login, R.id.btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_password, "wrong1");
        click(login, R.id.btn_login);
        // The wrong password is only refused by the server, so this toast arrives asynchronously.
        waitForToast("手机号或密码错误");
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        // AppConfig was reset and this login never succeeded, so the stored password is still
        // empty.
        assertEquals("", AppConfig.getPwd(app));
    }

    /** A3: switch to SMS mode, ask for the code, log in with it; the real password comes back for auto-login. */
    @Test
    public void smsCodeLogin() {
        String id = server.addUser("13800000005", "secret1", "Eve");
        LoginAT login = Robolectric.buildActivity(LoginAT.class).setup().get();
        // The mode button changes the heading and shows the send-code view.
        click(login, R.id.btn_change_logintype);
        assertEquals("短信快捷登录", text(login, R.id.tv_login_tools));
        TextView send = login.findViewById(R.id.tv_sendmessage);
        assertEquals(View.VISIBLE, send.getVisibility());
        type(login, R.id.edit_loginname, "13800000005");
        // In SMS mode an empty code is refused at once, before any request.
        click(login, R.id.btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        send.performClick();
        // lastCode returns null until the server has issued a code for that phone.
        waitFor(() -> server.lastCode("13800000005") != null);
        // The send view stops being clickable once a code has been requested.
        assertFalse(send.isClickable());
        // In SMS mode the password field takes the code.
        type(login, R.id.edit_password, server.lastCode("13800000005"));
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), startedName(login));
        assertEquals(id, AppConfig.getUserid(app));
        // The stored password is the account's real one, not the code, which is what lets a later
        // launch log in on its own.
        assertEquals("secret1", AppConfig.getPwd(app));
    }

    /** A3: asking a code for an unknown phone shows the server's refusal. */
    @Test
    public void smsCodeForUnknownPhoneRefused() {
        LoginAT login = Robolectric.buildActivity(LoginAT.class).setup().get();
        click(login, R.id.btn_change_logintype);
        type(login, R.id.edit_loginname, "13800000099");
        click(login, R.id.tv_sendmessage);
        waitForToast("该手机号未注册");
    }

    /** A4: from the login screen's link, register with an SMS code and land on the tabs. */
    @Test
    public void registerWithSmsCode() {
        LoginAT login = Robolectric.buildActivity(LoginAT.class).setup().get();
        click(login, R.id.tv_regist);
        Intent it = waitForStarted(login);
        // The registration screen is built with the Intent the login screen started, so any extras
        // from that Intent reach it.
        RegistAT reg = Robolectric.buildActivity(RegistAT.class, it).setup().get();
        type(reg, R.id.edit_loginname, "13800000006");
        type(reg, R.id.edit_pwd, "secret1");
        type(reg, R.id.edit_pwd2, "secret1");
        // Every field except the nickname is filled, and the nickname refusal is shown at once.
        click(reg, R.id.btn_regist);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.edit_nickname, "Frank");
        click(reg, R.id.tv_sendmessage);
        waitFor(() -> server.lastCode("13800000006") != null);
        type(reg, R.id.edit_vacode, server.lastCode("13800000006"));
        click(reg, R.id.btn_regist);
        assertEquals(MainActivity.class.getName(), startedName(reg));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The server's record for the new phone shows the nickname that was sent.
        String id = server.data.byPhone("13800000006").id;
        assertEquals("Frank", server.data.users.get(id).name);
        assertEquals(id, AppConfig.getUserid(app));
        assertEquals("secret1", AppConfig.getPwd(app));
        assertTrue(AppConfig.getMyinfoKey(app).contains("Frank"));
    }

    /** A4: a phone that is already registered is refused when asking for a code. */
    @Test
    public void registerTakenPhoneRefused() {
        server.addUser("13800000007", "secret1", "Gina");
        RegistAT reg = Robolectric.buildActivity(RegistAT.class).setup().get();
        type(reg, R.id.edit_loginname, "13800000007");
        click(reg, R.id.tv_sendmessage);
        waitForToast("该手机号已注册");
    }

    /** A5: the agreement and privacy popups show their text, dim the screen, and close. */
    @Test
    public void agreementAndPrivacyPopups() {
        RegistAT reg = Robolectric.buildActivity(RegistAT.class).setup().get();
        click(reg, R.id.tv_tools_2);
        // The popup is read from the application shadow's latest PopupWindow.
        PopupWindow pop = Shadows.shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("用户协议", ((TextView) pop.getContentView().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) pop.getContentView().findViewById(R.id.tv_content)).getText().toString()
                .contains("今日记录用户协议"));
        // While the popup is open the window alpha is 0.5. Closing it restores 1.
        assertEquals(0.5f, reg.getWindow().getAttributes().alpha, 0.01);
        pop.getContentView().findViewById(R.id.tv_over).performClick();
        assertFalse(pop.isShowing());
        assertEquals(1f, reg.getWindow().getAttributes().alpha, 0.01);

        // The second popup reuses the same title and content views with the privacy text.
        click(reg, R.id.tv_tools_4);
        pop = Shadows.shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("隐私权政策", ((TextView) pop.getContentView().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) pop.getContentView().findViewById(R.id.tv_content)).getText().toString()
                .contains("今日记录隐私权政策"));
    }

    /** A6: Me tab logout asks first; confirming clears the password and opens the login screen. */
    @Test
    public void logOutFromMeTab() {
        loginAs("13800000008", "secret1", "Hank");
        WelcomeAT welcome = Robolectric.buildActivity(WelcomeAT.class).setup().get();
        // follow builds the started MainActivity with its Intent, as the system would.
        Activity main = follow(waitForStarted(welcome));
        click(main, R.id.my_tab);
        // The Me tab's content is created after the tab click, so the test waits for the logout
        // button to exist.
        waitFor(() -> main.findViewById(R.id.btn_loginout) != null);
        click(main, R.id.btn_loginout);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出当前登录帐号吗？", ((TextView) d.findViewById(R.id.vi_content)).getText().toString());
        // Cancelling leaves both the password and the activity untouched.
        d.findViewById(R.id.vi_cancel_button).performClick();
        assertEquals("secret1", AppConfig.getPwd(app));
        assertFalse(main.isFinishing());

        click(main, R.id.btn_loginout);
        ShadowDialog.getLatestDialog().findViewById(R.id.vi_confirm_button).performClick();
        Activity login = follow(waitForStarted(main));
        assertTrue(main.isFinishing());
        // Logout clears only the password. The phone stays stored and fills the login field.
        assertEquals("", AppConfig.getPwd(app));
        assertEquals("13800000008", text(login, R.id.edit_loginname));
        // the next launch goes to the login screen
        assertEquals(LoginAT.class.getName(),
                startedName(Robolectric.buildActivity(WelcomeAT.class).setup().get()));
    }

    /** A1: a stored profile the app cannot read (a setting missing) falls back to the login screen. */
    @Test
    public void launchWithUnreadableProfileOpensLogin() {
        String id = loginAs("13800000009", "secret1", "Ivy");
        // Removing one setting from the user on the server makes the profile from GetMyInfo
        // unreadable.
        server.data.users.get(id).settings.remove("SoundShock");
        WelcomeAT welcome = Robolectric.buildActivity(WelcomeAT.class).setup().get();
        assertEquals(LoginAT.class.getName(), startedName(welcome));
    }

    /** A4: 16x and 19x mobile numbers get a code; a number with a letter in it does not. */
    @Test
    public void registerCodeForNewerMobilePrefixes() {
        RegistAT reg = Robolectric.buildActivity(RegistAT.class).setup().get();
        // A letter in the number is refused at once, without a request.
        type(reg, R.id.edit_loginname, "15a12345678");
        click(reg, R.id.tv_sendmessage);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.edit_loginname, "16612345678");
        click(reg, R.id.tv_sendmessage);
        waitFor(() -> server.lastCode("16612345678") != null);
        // The 19x number is tried on a fresh registration screen, not on the one that already
        // requested a code.
        RegistAT reg2 = Robolectric.buildActivity(RegistAT.class).setup().get();
        type(reg2, R.id.edit_loginname, "19112345678");
        click(reg2, R.id.tv_sendmessage);
        waitFor(() -> server.lastCode("19112345678") != null);
    }
}
