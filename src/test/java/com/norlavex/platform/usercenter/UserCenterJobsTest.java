/*
 * Drives the user center end to end against a local passport server: launch, login through the SDK
 * screens, opening the center, binding contacts, changing the password and the real-name check on
 * paying. Verification codes are read from the printed output captured through Start.tee, since
 * the passport prints each code it sends. After login the game's login listener is wrapped in a
 * proxy that records each callback's name before passing it on. Helpers poll the driver until the
 * wanted screen or dialog state holds.
 */
package com.norlavex.platform.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.norlavex.agp.R;
import com.norlavex.platform.account.AGPGuestBindActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.payment.AGPChannelPayActivity;
import com.ralritra.tkp.gp.Start;
import com.ralritra.tkp.gp.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import passport.PassportServer;

/** User center jobs from the start: account, records, binds, password and the real-name check. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {

    /**
     * Holds everything printed during the test, where code() looks for the passport's messages.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Kept so tearDown can put back the stream that was current when the instance was built,
     * undoing any change made during the test.
     */
    private final PrintStream stdout = System.out;
    /**
     * Names of the login listener methods the SDK called after login, in order.
     */
    private final List<String> game = new ArrayList<>();
    private Start s;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Captures the output first, so the codes the passport prints land in printed.
        Start.tee(printed);
        Start.reset();
        // Port 0 lets the server choose; the returned port then goes into the passport host
        // meta-data so the SDK talks to this server.
        port = PassportServer.start(0);
        s = new Start();
        s.meta("EGLS_PASSPORT_HOST", "127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        PassportServer.stop();
        System.setOut(stdout);
    }

    /** Launches the game (CN server with the EGLS pay channel when asked) and lets the SDK start. */
    private void launch(boolean cn) throws Exception {
        if (cn) {
            s.meta("EGLS_SERVER_TYPE", "1");
            s.meta("EGLS_PAY_CHANNEL", "1");
        }
        // After launching, the SDK's permission screen is accepted, then the system's prompt, and
        // one second lets the SDK finish starting.
        s.launch();
        s.step("tap btn_permission_ok");
        s.step("allow");
        s.waitFor(1);
    }

    private String passport(String request) throws Exception {
        // Calls the passport directly and returns the whole reply body as text.
        return new String(new URL("http://127.0.0.1:" + port + "/" + request).openStream().readAllBytes());
    }

    /** The last code the passport sent to an address, as its text message or mail carries it. */
    private String code(String to) {
        // The address is quoted so a dot or plus in it matches only itself; the loop keeps the
        // last match, so a second code sent to the same address replaces the first, and null means
        // none was sent.
        Matcher m = Pattern.compile(Pattern.quote(to) + ": your verification code is (\\d+)").matcher(printed.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private void until(BooleanSupplier done) throws Exception {
        // Polls at most 100 times, 0.1 s apart (about 10 s), then asserts once more so a timeout
        // fails the test instead of moving on.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            s.waitFor(0.1);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Registers an account at the passport and logs in with it through the login screens. */
    private void login(String account, String password) throws Exception {
        // An address with "@" uses the mail endpoints, anything else the mobile ones:
        // "13800138000" calls sendMobileRegisterAuthCode and then registerMobile.
        String kind = account.contains("@") ? "Mail" : "Mobile";
        passport("send" + kind + "RegisterAuthCode?address=" + account);
        passport("register" + kind + "?address=" + account + "&password=" + password + "&code=" + code(account));
        s.step("unity Login");
        // Taps the EGLS channel button when the index screen shows it, and the account login
        // button otherwise.
        s.step("tap " + (s.find("ib_index_channel_egls").isShown() ? "ib_index_channel_egls" : "btn_index_account_login"));
        s.step("type et_accountlogin_username " + account);
        s.step("type et_accountlogin_password " + password);
        s.step("tap btn_accountlogin_submit");
        until(() -> s.top() instanceof UnityPlayerActivity);
        // the game's login listener, watched
        AGPLoginProcessListener own = AGPHelper.getInstance().getLoginListener();
        AGPHelper.getInstance().setLoginListener((AGPLoginProcessListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AGPLoginProcessListener.class}, (proxy, m, args) -> {
                    game.add(m.getName());
                    return m.invoke(own, args);
                }));
    }

    private String text(String id) {
        return ((TextView) s.find(id)).getText().toString();
    }

    private void openUserCenter() throws Exception {
        s.step("call AGPManager.openUserCenter");
        // Opening the center shows a dialog while the account is loaded; its closing marks the end
        // of the load.
        until(() -> s.dialog() == null);
    }

    @Test
    public void j15UserCenterShowsAnEglsAccountWithItsSecurityTab() throws Exception {
        launch(false);
        login("ann@example.com", "secret");
        openUserCenter();
        assertTrue(s.top() instanceof AGPUserCenterActivity);
        assertEquals("ann@example.com", text("tv_usercenter_nickname"));
        assertEquals("V4.3.29", text("tv_usercenter_version"));
        assertTrue(s.find("asmstv_usercenter_security").isShown());
        // The bound mail is masked to its first two letters, "***" and the domain.
        assertEquals("an***@example.com", text("asmstv_security_infobind_mail_content"));
        assertEquals(View.GONE, s.find("lv_rechargerecord_list").getVisibility());
        assertEquals(View.GONE, s.find("ib_security_infobind_mobile").getVisibility()); // outside CN
    }

    @Test
    public void j15OtherAccountsOpenOnTheirRechargeRecords() throws Exception {
        launch(false);
        SignInActivity.setUser("bob@gmail.com", "Bob");
        s.step("unity Login");
        s.step("tap ib_index_channel_google");
        until(() -> s.top() instanceof UnityPlayerActivity);
        String token = AGPHelper.getInstance().getLoginInfo().getEglsToken(); // two orders, as the pay screen places them
        // The order id is the first line after "payResult=" in the passport's reply.
        String order = passport("google?productId=tkp.tw.an.60twd&amount=60&token=" + token).split("payResult=")[1].split("\n")[0];
        passport("google?productId=tkp.tw.an.300twd&amount=300&token=" + token);
        openUserCenter();
        assertEquals("Bob", text("tv_usercenter_nickname"));
        assertEquals(View.GONE, s.find("asmstv_usercenter_security").getVisibility());
        ListView records = (ListView) s.find("lv_rechargerecord_list");
        assertEquals(2, records.getAdapter().getCount());
        // The first row of the list shows the 60 order, the first one placed.
        assertEquals(order, ((TextView) records.getChildAt(0).findViewById(R.id.tv_usercenter_rechargerecord_order)).getText().toString());
    }

    @Test
    public void j15AGuestIsSentToTheGuestBindScreen() throws Exception {
        launch(false);
        s.step("unity Login");
        s.step("tap ib_index_guest_login");
        until(() -> s.top() instanceof UnityPlayerActivity);
        // A guest goes to the bind screen with no loading dialog, so the screen is checked right
        // after the call.
        s.step("call AGPManager.openUserCenter");
        assertTrue(s.top() instanceof AGPGuestBindActivity);
    }

    /** Verifies the old contact with its captcha, then binds the new one with its code (a wrong code first). */
    private void bind(String old, String now) throws Exception {
        // The old contact already got a code when it registered, so the current one is noted and
        // the wait below only ends on a fresh code.
        String before = code(old);
        s.step("tap asmstv_infobind_get_verifycode");
        until(() -> code(old) != null && !code(old).equals(before));
        s.step("type et_infobind_input_second " + code(old));
        s.step("tap btn_infobind_submit");
        // The new contact's field is enabled only once the old contact has been verified.
        until(() -> s.find("et_infobind_input_first").isEnabled());
        s.step("type et_infobind_input_first " + now);
        s.step("tap asmstv_infobind_get_verifycode");
        until(() -> code(now) != null);
        // The wrong code is chosen to differ from the real one: "000000", or "111111" when the
        // real code is "000000".
        s.step("type et_infobind_input_second " + (code(now).equals("000000") ? "111111" : "000000"));
        s.step("tap btn_infobind_submit");
        until(() -> "Wrong verification code.".equals(ShadowToast.getTextOfLatestToast()));
        s.step("type et_infobind_input_second " + code(now));
        s.step("tap btn_infobind_submit");
        // The bind is done once the center is back on top with no dialog open.
        until(() -> s.top() instanceof AGPUserCenterActivity && s.dialog() == null);
    }

    @Test
    public void j16BindAndRebindContactsThenChangeThePassword() throws Exception {
        launch(true);
        login("13800138000", "secret");
        openUserCenter();
        // A bound mobile shows its first three and last four digits with "****" between.
        assertEquals("138****8000", text("asmstv_security_infobind_mobile_content"));
        s.step("tap ib_security_infobind_mail");
        bind("13800138000", "ann@example.com");
        assertEquals("an***@example.com", text("asmstv_security_infobind_mail_content"));
        s.step("tap ib_security_infobind_mobile");
        bind("13800138000", "13900139000");
        assertEquals("139****9000", text("asmstv_security_infobind_mobile_content"));
        assertEquals("13900139000", text("tv_usercenter_nickname")); // the login name was the old number

        s.step("tap ib_usercenter_bottommodify");
        s.step("type et_modify_old_password wrong");
        s.step("type et_modify_new_password secret2");
        s.step("type et_modify_confirm_password secret2");
        s.step("tap btn_modify_submit");
        // The wrong current password is reported right after the tap, and the screen stays so the
        // test can retype it.
        assertEquals("The current password is wrong.", ShadowToast.getTextOfLatestToast());
        s.step("type et_modify_old_password secret");
        s.step("tap btn_modify_submit");
        // A changed password sends the game back with onTokenFailure, so it has to log in again.
        until(() -> s.top() instanceof UnityPlayerActivity);
        assertEquals("[onTokenFailure]", game.toString());
        AgpDatabaseManager db = new AgpDatabaseManager(s.top());
        Cursor row = db.queryPlayerAccounts();
        // The first stored account is the one that logged in; its saved password is now empty
        // while the new number stays as the account and the bound mail in extra_2.
        row.moveToFirst();
        assertEquals("", row.getString(row.getColumnIndex("user_password")));
        assertEquals("13900139000", row.getString(row.getColumnIndex("user_account")));
        assertEquals("ann@example.com", row.getString(row.getColumnIndex("extra_2")));
        row.close();
        db.close();
        // The passport accepts the new password for the new number, replying with "result=0".
        assertTrue(passport("login?account=13900139000&password=secret2").startsWith("result=0"));
    }

    @Test
    public void aBindThatCannotReachThePassportLeavesTheScreenOpenToTryAgain() throws Exception {
        launch(false);
        login("ann@example.com", "secret");
        openUserCenter();
        s.step("tap ib_security_infobind_mail");
        String before = code("ann@example.com");
        s.step("tap asmstv_infobind_get_verifycode");
        // Registration already printed a code for this address, so before is not null here.
        until(() -> !code("ann@example.com").equals(before));
        s.step("type et_infobind_input_second " + code("ann@example.com"));
        s.step("tap btn_infobind_submit");
        until(() -> s.find("et_infobind_input_first").isEnabled());
        s.step("type et_infobind_input_first bob@example.com");
        s.step("type et_infobind_input_second 123456");
        // Stopping the passport just before submit makes the bind request fail.
        PassportServer.stop();
        s.step("tap btn_infobind_submit");
        until(() -> s.dialog() == null);
        // The failed bind keeps the bind screen on top with a network toast, so the user can try
        // again.
        assertTrue(s.top() instanceof AGPInfoBindActivity);
        assertEquals("Network error. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j16PayingAsksForTheRealNameOnce() throws Exception {
        launch(true);
        login("ann@example.com", "secret");
        // The arguments are amount, product id, product name and the game's order id; without a
        // real name on record this opens the real-name screen first.
        s.step("call AGPManager.eglsPay 6 tkp.cn.6 Gems order-1");
        assertTrue(s.top() instanceof AGPAuthenticationActivity);
        s.step("type et_authentication_realname Ann");
        s.step("type et_authentication_number 110101199003070000");
        s.step("tap btn_authentication_submit");
        until(() -> s.dialog() == null);
        // The first identity number is rejected with a toast and the screen stays for another try.
        assertEquals("Invalid name or identity number.", ShadowToast.getTextOfLatestToast());
        s.step("type et_authentication_number 11010119900307002X");
        s.step("tap btn_authentication_submit");
        until(() -> s.top() instanceof AGPChannelPayActivity);
        assertTrue(s.find("iv_payment_frame").isShown());
        s.step("tap ib_payment_close");
        s.waitFor(1.5); // pay calls closer together are dropped
        s.step("call AGPManager.eglsPay 6 tkp.cn.6 Gems order-2");
        // The second pay call goes straight to the pay screen, so the real name is asked only
        // once.
        assertTrue(s.top() instanceof AGPChannelPayActivity);
    }

    @Test
    public void backOnTheRealNameCheckClosesThePayScreen() throws Exception {
        launch(true);
        login("ann@example.com", "secret");
        s.step("call AGPManager.eglsPay 6 tkp.cn.6 Gems order-1");
        s.step("back");
        // Backing out of the real-name screen closes the pay screen with it and returns to the
        // game.
        assertTrue(s.top() instanceof UnityPlayerActivity);
    }

    @Test
    public void anExpiredLoginInTheUserCenterAsksTheGameToLogInAgain() throws Exception {
        launch(false);
        login("ann@example.com", "secret");
        PassportServer.stop();
        PassportServer.start(port); // the passport forgot its sessions
        openUserCenter();
        // The restarted passport no longer knows the token, so the center reports an expired login
        // and the game's listener hears onTokenFailure.
        assertEquals("Your EGLS account login has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertEquals("[onTokenFailure]", game.toString());
    }
}
