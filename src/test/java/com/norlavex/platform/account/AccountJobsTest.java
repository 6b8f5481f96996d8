/*
 * Drives the game through Start's text steps (meta, launch, tap, type, back, wait, unity and call)
 * and checks what follows: the top activity, which views are shown and their text, the latest
 * toast, any open dialog, and the lines captured from standard output. setUp starts a passport
 * server, points the game at it through EGLS_PASSPORT_HOST, and tees printed output into a buffer.
 * Login callbacks, verification codes and tracked events are all read back from that buffer.
 * gameLogin returns login lines one at a time in the order they were printed, so each test calls
 * it once per expected login.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.CipherUtil;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.ralritra.tkp.gp.Start;
import com.ralritra.tkp.gp.UnityPlayerActivity;
import com.tencent.tauth.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import passport.PassportServer;

/** The account screens' jobs from the start (the game's calls and the player's taps) against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Kept so that tearDown can put System.out back after the run.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Start s;
    private int port;
    /**
     * How many login lines gameLogin has already returned; the next call waits for line number
     * logins + 1.
     */
    private int logins;

    @Before
    public void setUp() throws Exception {
        Start.reset();
        Start.tee(printed);
        // The returned port is used both for the test's own requests and for the game's passport
        // host.
        port = PassportServer.start(0);
        s = new Start();
        s.meta("EGLS_PASSPORT_HOST", "127.0.0.1:" + port);
    }

    @After
    public void tearDown() throws Exception {
        Start.reset();
        PassportServer.stop();
        System.setOut(stdout);
    }

    /** Launches the game (meta-data as "KEY VALUE") and lets it start the SDK. */
    private void launch(String... meta) throws Exception {
        for (String m : meta) {
            s.step("meta " + m);
        }
        s.launch();
        // Each launch accepts the permission prompt and waits 2 seconds, so a test's first step
        // runs after that start-up.
        steps("tap btn_permission_ok", "allow", "wait 2");
    }

    private void steps(String... steps) throws Exception {
        for (String step : steps) {
            s.step(step);
        }
    }

    private String printed() {
        return printed.toString();
    }

    private void until(BooleanSupplier done, double seconds) throws Exception {
        // Polls in 0.2-second game waits until done holds; a limit of 3 seconds allows about 15
        // polls before the timeout assertion fails.
        for (double t = 0; !done.getAsBoolean(); t += 0.2) {
            assertTrue("timed out", t < seconds);
            s.waitFor(0.2);
        }
    }

    /** The game's next successful login callback: the printing listener's, or the Unity message. */
    private String gameLogin() throws Exception {
        until(() -> loginLines().size() > logins, 10);
        s.waitFor(0.3);
        // Returns the oldest unread line and advances the count, so a login that a test does not
        // consume is returned by the next call.
        return loginLines().get(logins++);
    }

    private List<String> loginLines() {
        List<String> found = new ArrayList<>();
        for (String line : printed().split("\n")) {
            // Covers both outputs: the printing listener's onLoginProcess with code 0, and the
            // Unity OnLoginSuccess message.
            if (line.contains("onLoginProcess[0,") || line.contains("Call.OnLoginSuccess(")) {
                found.add(line.trim());
            }
        }
        return found;
    }

    private String passport(String request) throws Exception {
        // A plain GET from the test to the passport server, outside the game.
        return new String(new URL("http://127.0.0.1:" + port + "/" + request).openStream().readAllBytes());
    }

    /** An account registered elsewhere (another device): by mail, or by mobile for digits. */
    private void register(String address, String password) throws Exception {
        // Any address containing @ registers by mail and anything else by mobile; the code is read
        // back from the server's printed message.
        String way = address.contains("@") ? "Mail" : "Mobile";
        passport("send" + way + "RegisterAuthCode?address=" + address);
        passport("register" + way + "?address=" + address + "&password=" + password + "&code=" + code(address));
    }

    /** The last code (or new password) the stand-in sent to this address. */
    private String code(String address) {
        // Pattern.quote treats dots and plus signs in the address literally. The loop keeps the
        // last match, so a later code or new password replaces an earlier one, and null means none
        // was printed.
        Matcher m = Pattern.compile(Pattern.quote(address) + ": your (?:verification code|new password) is (\\w+)").matcher(printed());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private boolean shown(String id) {
        try {
            // find throws IllegalArgumentException for an id it cannot resolve, and that counts as
            // not shown.
            return s.find(id).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String text(String id) {
        // A hidden or missing view gives empty text, so prefix checks inside until() fail until
        // the view appears.
        return shown(id) ? ((TextView) s.find(id)).getText().toString() : "";
    }

    private Class<?> top() {
        return s.top().getClass();
    }

    private static String texts(View v) {
        // Walks the views depth first with one line per TextView, so the whole window's text can
        // be searched for a string such as a password.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private String storedPassword(String account) {
        AgpDatabaseManager db = new AgpDatabaseManager(s.top());
        // Accounts are stored encrypted, so the lookup encrypts the name with CipherUtil in the
        // same way.
        Cursor c = db.queryPlayer("user_account", CipherUtil.encrypt(account));
        // Null when no row matches; otherwise the first row's user_password as stored.
        String password = c.moveToFirst() ? c.getString(c.getColumnIndex("user_password")) : null;
        c.close();
        db.close();
        return password;
    }

    @Test
    public void firstTimeKrConsentShowsTheOptionsAndAGuestLoginIsWelcomedThenGivenToTheGame() throws Exception {
        launch("EGLS_SERVER_TYPE 3");
        steps("unity Login", "wait 1", "tap ib_index_agreement_check_kr");
        assertEquals(AGPIndexActivity.class, top());
        // Ticking only the agreement box is not enough: the guest button stays hidden until the
        // second box is ticked.
        assertFalse(shown("btn_index_guest_login_kr"));
        steps("tap ib_index_intelligence_check_kr");
        assertTrue(shown("btn_index_guest_login_kr") && shown("ib_index_channel_google") && shown("ib_index_channel_facebook"));
        assertFalse(shown("tv_index_agreement_kr"));
        // The consent also prints a terms_agree event.
        assertTrue(printed().contains("IGAW firstTimeExperience terms_agree"));

        steps("tap btn_index_guest_login_kr");
        until(() -> text("tv_banner_message").startsWith("Welcome, Guest"), 3);
        String login = gameLogin();
        // The first user the server creates gets id 100001, and the token must match
        // NativeManager's current login token.
        assertTrue(login, login.contains("\"userid\":\"100001\",\"token\":\"" + NativeManager.getLoginToken() + "\""));
        // After the login, the game's own activity is back on top.
        assertEquals(UnityPlayerActivity.class, top());
    }

    @Test
    public void passwordLoginRefusesEmptyFieldsAndAWrongPasswordThenSavesTheAccount() throws Exception {
        register("ann@example.com", "secret");
        launch();
        steps("unity Login", "wait 1", "tap btn_index_account_login", "tap btn_accountlogin_submit");
        // The username is checked first and the password second, each with its own toast.
        assertEquals("Please enter your account.", ShadowToast.getTextOfLatestToast());
        steps("type et_accountlogin_username ann@example.com", "tap btn_accountlogin_submit");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        steps("type et_accountlogin_password wrong", "tap btn_accountlogin_submit", "wait 1");
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        // A refused login leaves no progress dialog open.
        assertNull(s.dialog());

        steps("type et_accountlogin_username ann@example.com", "type et_accountlogin_password secret", "tap btn_accountlogin_submit");
        String login = gameLogin();
        assertTrue(login, login.contains("\"userid\":\"100001\",\"token\":\"" + NativeManager.getLoginToken() + "\""));
        // Asking to log in again now opens the returning-user screen with the saved account's
        // name.
        steps("unity Login", "wait 1");
        assertEquals(AGPLoggedinActivity.class, top());
        assertEquals("ann@example.com", text("tv_loggedin_nickname_last"));
    }

    @Test
    public void registerByMobileSendsACodeRefusesAWrongOneThenLogsIn() throws Exception {
        launch("EGLS_SERVER_TYPE 1");
        steps("call AGPManager.setRegisterProcessListener", "call AGPManager.eglsLogin false", "wait 1",
                "tap ib_index_channel_egls", "tap btn_accountlogin_register",
                "type et_newaccount_input_first 13800138000", "tap asmstv_newaccount_get_verifycode", "wait 1");
        String code = code("13800138000");
        // Picks a code that always differs from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        steps("type et_newaccount_input_second " + (code.equals("000000") ? "111111" : "000000"),
                "type et_newaccount_input_third secret", "tap btn_newaccount_confirm", "wait 1");
        assertEquals("Wrong verification code.", ShadowToast.getTextOfLatestToast());
        // The register listener hears the same refusal, with code 30 and the toast's message.
        assertTrue(printed().contains("onRegisterProcess[30, Wrong verification code.]"));

        steps("type et_newaccount_input_second " + code, "tap btn_newaccount_confirm");
        String login = gameLogin();
        // With the right code, registration logs straight in: code 0, the login token, user
        // 100001, and 1 as the last field.
        assertEquals("AGPLoginProcessListener.onLoginProcess[0, " + NativeManager.getLoginToken() + ", 100001, 1]", login);
        assertTrue(printed().contains("onRegisterProcess[0, Registered.]"));
    }

    @Test
    public void googleAndFacebookSignInThroughTheirHelpersAndACancelReturnsToTheScreen() throws Exception {
        launch();
        steps("call AGPManager.eglsLogin false", "wait 1", "tap ib_index_channel_google", "wait 1");
        // Before any user is set, the Google and Facebook attempts end with no dialog and leave
        // the index screen on top.
        assertNull(s.dialog());
        steps("tap ib_index_channel_facebook", "wait 1");
        assertNull(s.dialog());
        assertEquals(AGPIndexActivity.class, top());

        SignInActivity.setUser("ann@example.com", "Ann");
        steps("tap ib_index_channel_google");
        until(() -> text("tv_banner_message").startsWith("Welcome, Ann"), 3);
        // The last login field follows the way in: 2 after Google here, and 3 after Facebook
        // below, with a new user 100002.
        assertTrue(gameLogin().endsWith(", 100001, 2]"));

        FacebookActivity.setUser("1001", "Bob");
        steps("call AGPManager.eglsSwitchAccount", "wait 1", "tap btn_loggedin_channel", "tap ib_loggedin_channel_facebook");
        until(() -> text("tv_banner_message").startsWith("Welcome, Bob"), 3);
        assertTrue(gameLogin().endsWith(", 100002, 3]"));
    }

    @Test
    public void weChatWithoutItsAppCancelsAndQQSignsInOnCn() throws Exception {
        launch("EGLS_SERVER_TYPE 1", "wx_app_id wx1234567890abcdef", "wx_secret wxsecret", "qq_app_id \"1104536829\"");
        steps("call AGPManager.eglsLogin false", "wait 1", "tap ib_index_channel_wechat", "wait 1");
        // Without WeChat installed, the tap only shows a toast; QQ tapped before setUser also
        // returns to the index screen.
        assertEquals("WeChat is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(s.dialog());
        steps("tap ib_index_channel_qq", "wait 1");
        assertNull(s.dialog());
        assertEquals(AGPIndexActivity.class, top());

        AuthActivity.setUser("QQ1001", "Qiu");
        steps("tap ib_index_channel_qq");
        until(() -> shown("tv_banner_message"), 3);
        // QQ then logs in with 5 as the last field.
        assertTrue(gameLogin().endsWith(", 100001, 5]"));
    }

    @Test
    public void returningUserSeesTheSavedAccountLogsInAgainOrPicksAnother() throws Exception {
        register("ann@example.com", "secret");
        launch();
        steps("call AGPManager.eglsLogin false", "wait 1", "tap btn_index_account_login",
                "type et_accountlogin_username ann@example.com", "type et_accountlogin_password secret", "tap btn_accountlogin_submit");
        gameLogin();
        steps("call AGPManager.eglsLogin false", "wait 1");
        assertEquals("ann@example.com", text("tv_loggedin_nickname_last"));
        // The saved account's password must not appear in any text on the returning-user screen.
        assertFalse(texts(s.top().getWindow().getDecorView()).contains("secret"));
        steps("tap btn_loggedin_confirm");
        assertTrue(gameLogin().endsWith(", 100001, 1]"));

        steps("call AGPManager.eglsLogin false", "wait 1", "tap btn_loggedin_channel", "tap ib_loggedin_channel_guest");
        // Switching to guest creates a second user, 100002, with 0 as the last field.
        assertTrue(gameLogin().endsWith(", 100002, 0]"));

        // the saved-account picker: closed (back) it gives the screen back, a row logs that account in
        steps("call AGPManager.eglsLogin false", "wait 1", "tap btn_loggedin_channel", "tap ib_loggedin_channel_egls");
        assertEquals(AGPExistAccountActivity.class, top());
        assertEquals("ann@example.com", text("tv_egls_account"));
        steps("back");
        assertTrue(shown("cl_loggedin_frame"));
        steps("tap ib_loggedin_channel_egls", "tap tv_egls_account");
        // Tapping the saved row logs ann in again without any typing.
        assertTrue(gameLogin().endsWith(", 100001, 1]"));
    }

    @Test
    public void eglsLoginOpensTheFirstTimeOrReturningScreenAndAutoLogsInUntilLogout() throws Exception {
        launch();
        steps("call AGPManager.eglsLogin true", "wait 1");
        // eglsLogin true with no saved login opens the first-time screen.
        assertEquals(AGPIndexActivity.class, top());
        steps("tap ib_index_guest_login");
        gameLogin();

        steps("call AGPManager.eglsLogin true", "wait 0.5");
        assertEquals(AGPLoggedinActivity.class, top());
        // With a saved login, eglsLogin true logs in without showing the frame.
        assertFalse(shown("cl_loggedin_frame"));
        assertTrue(gameLogin().endsWith(", 100001, 0]"));

        steps("call AGPManager.eglsLogout", "call AGPManager.eglsLogin true", "wait 1");
        // After logout, the saved account is offered but not logged in automatically, and back
        // reports a cancel to the game.
        assertTrue(shown("btn_loggedin_confirm"));
        steps("back");
        assertTrue(printed().contains("AGPLoginProcessListener.onLoginCancel()"));
        assertEquals(UnityPlayerActivity.class, top());
        // eglsSwitchAccount opens the returning-user screen with its confirm button, even after
        // the cancel.
        steps("wait 1.5", "call AGPManager.eglsSwitchAccount", "wait 1");
        assertEquals(AGPLoggedinActivity.class, top());
        assertTrue(shown("btn_loggedin_confirm"));
    }

    @Test
    public void theGameHearsARejectedTokenAndOtherRefusalsByTheirCode() throws Exception {
        launch();
        steps("call AGPManager.eglsLogin false", "wait 1", "tap ib_index_guest_login");
        gameLogin();
        steps("call AGPManager.eglsLogin false", "wait 1");
        // the passport restarts (its sessions gone) between the login and the account query, whose
        // request waits for the login's reply on the main thread
        s.find("btn_loggedin_confirm").performClick();
        // The sleep gives the click's login request time to reach the old server before the
        // restart drops its sessions.
        Thread.sleep(600);
        PassportServer.stop();
        PassportServer.start(port);
        s.waitFor(1);
        assertTrue(printed().contains("AGPLoginProcessListener.onTokenFailure()"));
        // The toast names the way in, here Guest, and the returning-user screen stays open with no
        // dialog.
        assertEquals("Your Guest login has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertNull(s.dialog());
        assertTrue(shown("btn_loggedin_confirm"));

        steps("tap btn_loggedin_channel", "tap ib_loggedin_channel_egls", "type et_accountlogin_username bob@example.com",
                "type et_accountlogin_password x", "tap btn_accountlogin_submit", "wait 1");
        // An unknown account reaches the game as code 6, with a null token and id and the server's
        // message.
        assertTrue(printed().contains("AGPLoginProcessListener.onLoginProcess[6, null, null, This account does not exist.]"));

        // With the server stopped, both the login and the forgot-password request end in a
        // network-error toast with no dialog.
        PassportServer.stop();
        steps("tap btn_accountlogin_submit", "wait 1");
        assertEquals("Network error. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(s.dialog());
        steps("tap btn_accountlogin_forget", "tap ib_forget_email", "type et_find_account bob@example.com",
                "type et_find_verify 123456", "tap btn_find_confirm", "wait 1");
        assertEquals("Network error. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(s.dialog());
    }

    @Test
    public void forgotPasswordResetsByMailOrMobileClearsTheStoredPasswordAndDialsCustomerService() throws Exception {
        register("ann@example.com", "secret");
        register("13800138000", "secret");
        launch("EGLS_SERVER_TYPE 1");
        steps("call AGPManager.eglsLogin false", "wait 1", "tap ib_index_channel_egls",
                "type et_accountlogin_username ann@example.com", "type et_accountlogin_password secret", "tap btn_accountlogin_submit");
        gameLogin();
        steps("call AGPManager.eglsLogin false", "wait 1", "tap btn_loggedin_channel", "tap ib_loggedin_channel_egls",
                "tap btn_existaccount_add", "tap btn_accountlogin_forget", "tap ib_forget_customer_cn");
        // The customer-service button starts a dial intent with a tel: address, which shows up in
        // the printed output.
        assertTrue(printed().contains("act=android.intent.action.DIAL dat=tel:"));

        steps("tap ib_forget_email_cn", "type et_find_account ann@example.com", "tap asmstv_find_verify", "wait 1");
        steps("type et_find_verify " + code("ann@example.com"), "tap btn_find_confirm", "wait 1");
        assertEquals("A new password has been sent.", ShadowToast.getTextOfLatestToast());
        assertEquals(AGPForgetActivity.class, top());
        // A reset by mail empties the password stored for that account, and the forget screen
        // stays on top.
        assertEquals("", storedPassword("ann@example.com"));

        steps("tap ib_forget_mobile_cn", "type et_find_account 13800138000", "tap asmstv_find_verify", "wait 1");
        steps("type et_find_verify " + code("13800138000"), "tap btn_find_confirm", "wait 1");
        assertEquals("A new password has been sent.", ShadowToast.getTextOfLatestToast());
        // code() now returns the new password sent to the mobile number, and the login below uses
        // it.
        steps("back", "type et_accountlogin_username 13800138000",
                "type et_accountlogin_password " + code("13800138000"), "tap btn_accountlogin_submit");
        // The mobile account was registered second, so it is user 100002.
        assertTrue(gameLogin().endsWith(", 100002, 1]"));
    }

    @Test
    public void aGuestBindsAnEglsAccountByMailAndReturnsAsIt() throws Exception {
        launch();
        steps("call AGPManager.eglsLogin false", "wait 1", "tap ib_index_guest_login");
        gameLogin();
        steps("call AGPManager.openUserCenter", "wait 0.5");
        // For a guest, openUserCenter opens the bind screen.
        assertEquals(AGPGuestBindActivity.class, top());
        steps("tap ib_guestbind_egls", "type et_newaccount_input_first ann@example.com", "tap asmstv_newaccount_get_verifycode", "wait 1");
        steps("type et_newaccount_input_second " + code("ann@example.com"), "type et_newaccount_input_third secret",
                "tap btn_newaccount_confirm", "wait 1");
        assertEquals("Bound ann@example.com.", ShadowToast.getTextOfLatestToast());
        // Binding by mail toasts the address and returns to the game.
        assertEquals(UnityPlayerActivity.class, top());

        steps("call AGPManager.eglsLogin false", "wait 1");
        assertEquals("ann@example.com", text("tv_loggedin_nickname_last"));
        steps("tap btn_loggedin_confirm");
        // The bound account keeps the guest's user id 100001 and now logs in with 1 as the last
        // field, like the password logins.
        assertTrue(gameLogin().endsWith(", 100001, 1]"));
    }

    @Test
    public void aGuestBindsGoogleUnlessThatGoogleAccountIsTaken() throws Exception {
        launch();
        SignInActivity.setUser("bob@example.com", "Bob");
        steps("call AGPManager.eglsLogin false", "wait 1", "tap ib_index_channel_google");
        gameLogin();
        steps("call AGPManager.eglsSwitchAccount", "wait 1", "tap btn_loggedin_channel", "tap ib_loggedin_channel_guest");
        // Bob signed in through Google as 100001, so the next guest created is 100002.
        assertTrue(gameLogin().endsWith(", 100002, 0]"));

        steps("call AGPManager.openUserCenter", "wait 0.5", "tap ib_guestbind_google", "wait 1");
        // Binding the guest to bob's Google account is refused, because 100001 already holds it.
        assertEquals("This Google account is already bound to another account.", ShadowToast.getTextOfLatestToast());
        assertNull(s.dialog());
        SignInActivity.setUser("ann@example.com", "Ann");
        steps("tap ib_guestbind_google", "wait 1");
        assertEquals("Bound to Google.", ShadowToast.getTextOfLatestToast());

        steps("call AGPManager.eglsLogin false", "wait 1");
        // Binding to ann's Google account succeeds, and the returning-user screen then shows her
        // display name.
        assertEquals("Ann", text("tv_loggedin_nickname_last"));
        steps("tap btn_loggedin_confirm");
        // The guest's id stays 100002, and it now logs in through Google.
        assertTrue(gameLogin().endsWith(", 100002, 2]"));
    }

    @Test
    public void aScreenHandlesOnlyItsOwnRepliesAndAClosedOneNone() throws Exception {
        register("ann@example.com", "secret");
        launch();
        steps("call AGPManager.eglsLogin false", "wait 1", "tap ib_index_guest_login");
        gameLogin();
        // the returning-user screen closes into the password screen, and the forgot-password screens open above that
        steps("call AGPManager.eglsLogin false", "wait 1", "tap btn_loggedin_channel", "tap ib_loggedin_channel_egls",
                "tap btn_accountlogin_forget", "tap ib_forget_email", "type et_find_account bob@example.com");
        int toasts = ShadowToast.shownToastCount();
        steps("tap asmstv_find_verify", "wait 1");
        // Exactly one new toast means only the forgot-password screen handled the reply, and the
        // absence of a code-6 line means the password screen below it did not.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("This account does not exist.", ShadowToast.getTextOfLatestToast());
        assertFalse(printed().contains("onLoginProcess[6"));

        steps("back", "back", "type et_accountlogin_username ann@example.com", "type et_accountlogin_password secret",
                "tap btn_accountlogin_submit");
        gameLogin();
        s.waitFor(1);
        // A second later, only two logins have been printed: the guest one and ann's.
        assertEquals(2, loginLines().size());
        // Split length minus one counts occurrences: text with two matches splits into three
        // pieces. That means one tracked login event per login.
        assertEquals(2, printed().split("AppsFlyer trackEvent login").length - 1);
    }
}
