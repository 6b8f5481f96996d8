/*
 * These Robolectric tests start the game through Start, with a local PassportServer on a free port
 * set as the EGLS_PASSPORT_HOST meta-data. Every test goes through start(), which launches the
 * game, wraps the SDK's init listener to record each result and answers the permission screen.
 * They then drive screens with s.step and poll with until() for asynchronous effects. Those
 * effects are the policy in shared preferences, login text captured from standard output, and
 * toasts. The last test registers a mail account over plain HTTP before the game starts.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norlavex.platform.account.AGPAccountLoginActivity;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.utils.FileUtil;
import com.ralritra.tkp.gp.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import passport.PassportServer;

/** The SDK's start from the game activity, and passport replies through the service's broadcast, against the real libeglssdk. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrintStream stdout = System.out;
    /**
     * Receives everything printed once setUp tees standard output into it; loggedIn() and the
     * mailed verification code are both read from here.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * One "code:msg" entry per init result the SDK reports, in the order reported, so "[0:]" means
     * one success with an empty message.
     */
    private final List<String> inits = new ArrayList<>();
    private Start s;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Clears state left by an earlier test before this one's capture and meta-data are set up.
        Start.reset();
        Start.tee(printed);
        // Starting on port 0 returns the port actually used; it is kept so the server can be
        // restarted on the same address and so policy() can be compared with it.
        port = PassportServer.start(0);
        s = new Start();
        s.meta("EGLS_PASSPORT_HOST", "127.0.0.1:" + port);
    }

    @After
    public void tearDown() throws Exception {
        // Resetting Start before stopping the server and restoring standard output undoes setUp in
        // reverse order.
        Start.reset();
        PassportServer.stop();
        System.setOut(stdout);
    }

    /** Launches the game, taps the first-run notice and answers the storage permission; init results are recorded. */
    private void start(boolean allow) throws Exception {
        s.launch();
        // The game's own listener exists only after launch, so it is fetched here and wrapped
        // rather than replaced.
        AGPInitProcessListener game = AGPHelper.getInstance().getInitListener();
        // The wrapper records first and then forwards, so the game still gets every result; it is
        // installed before the permission is answered because the init result is what those steps
        // trigger.
        AGPHelper.getInstance().setInitListener((code, msg) -> {
            inits.add(code + ":" + msg);
            game.onInitSDK(code, msg);
        });
        // The permission screen must be on top, or the tap below would go to the wrong activity.
        assertSame(EglsPermissionActivity.class, s.top().getClass());
        s.step("tap btn_permission_ok");
        s.step(allow ? "allow" : "deny");
    }

    /**
     * Checks the condition before each 0.2-second wait and fails once the counted time reaches the
     * limit, so a 5-second limit allows about 25 waits and a condition already true costs none.
     */
    private void until(BooleanSupplier done, double seconds) throws Exception {
        for (double t = 0; !done.getAsBoolean(); t += 0.2) {
            assertTrue("timed out", t < seconds);
            s.waitFor(0.2);
        }
    }

    private String policy() {
        // Returns "" while nothing is saved, which is why the tests poll for a non-empty value.
        return FileUtil.getSPString(app, "egls_agp_policy", "");
    }

    private boolean loggedIn() {
        return printed.toString().contains("Call.OnLoginSuccess");
    }

    @Test
    public void storageAllowedInitializesTheSdkAndSavesThePolicy() throws Exception {
        start(true);
        // Exactly one init result, code 0 with an empty message, arrives synchronously during
        // start(true).
        assertEquals("[0:]", inits.toString());
        assertNotNull(ReflectionHelpers.getField(FloatMenuManager.getInstance(), "floatMenu"));
        assertSame(s.top(), ReflectionHelpers.getField(AGSManager.getGooglePlayHelper(), "gameActivity"));
        // The policy is saved after init, so it has to be polled; the saved value is the passport
        // host the meta-data gave.
        until(() -> !policy().isEmpty(), 5);
        assertEquals("127.0.0.1:" + port, policy());
        assertEquals("RELEASE", PlatformConfig.serviceType);
    }

    @Test
    public void storageRefusedClosesTheGame() throws Exception {
        start(false);
        // Denying storage shows a warning whose positive button closes the game, so no activity is
        // left and no init result was ever reported.
        s.step("tap positiveButton"); // "Close" on the permission warning
        assertNull(s.top());
        assertTrue(inits.isEmpty());
    }

    @Test
    public void passportDownGivesState2AndAConnectionAsksForThePolicyAgain() throws Exception {
        // With the server down before launch, init first reports 0 and then 2 with the unreachable
        // message.
        PassportServer.stop();
        start(true);
        until(() -> inits.size() == 2, 5);
        assertEquals("[0:, 2:The passport server cannot be reached]", inits.toString());

        PassportServer.start(port);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the connectivity broadcast must not fetch the policy; one second
        // later it is still empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        s.waitFor(1);
        assertEquals("", policy());
        // Restoring the network and broadcasting again makes the SDK fetch the policy, and the
        // size check shows that this fetch reports no further init result.
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> !policy().isEmpty(), 5);
        assertEquals(2, inits.size());
    }

    @Test
    public void guestLoginRepliesThroughTheServiceThenTheAccountQueryLogsIn() throws Exception {
        start(true);
        // The game's Unity-side login call opens the SDK's login screen, where guest login is
        // tapped.
        s.step("unity Login");
        s.step("tap ib_index_guest_login");
        until(this::loggedIn, 10);
        assertTrue(NativeManager.isLogin());
        // Guest accounts carry account type "0".
        assertEquals("0", AGPHelper.getInstance().getLoginInfo().getAccountType());
        // The JSON passed back to the game must carry the same user id and token that the native
        // layer holds.
        assertTrue(printed.toString().contains("{\"userid\":\"" + NativeManager.getLoginPassportAccountId()
                + "\",\"token\":\"" + NativeManager.getLoginToken() + "\""));
    }

    /**
     * The two get calls register the mail account before the game starts; the code is cut out of
     * the server's captured "code is N" line.
     */
    @Test
    public void passwordLoginRefusesAWrongPasswordThenLogsIn() throws Exception {
        get("sendMailRegisterAuthCode?address=ann@mail.test");
        get("registerMail?address=ann@mail.test&password=secret&code="
                + printed.toString().replaceAll("(?s).*code is (\\d+).*", "$1"));
        start(true);
        s.step("unity Login");
        s.step("tap btn_index_account_login");
        logIn("wrong");
        // A wrong password gives a toast and leaves the player on the account login screen, not
        // logged in.
        until(() -> ShadowToast.shownToastCount() > 0, 10);
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertFalse(NativeManager.isLogin());
        assertSame(AGPAccountLoginActivity.class, s.top().getClass());
        logIn("secret");
        until(this::loggedIn, 10);
        assertTrue(NativeManager.isLogin());
        // After the correct password, the passport account is the registered mail address.
        assertEquals("ann@mail.test", AGPHelper.getInstance().getLoginInfo().getEglsAccount());
    }

    /**
     * Types the fixed mail and the given password, then submits; the fields are overwritten on
     * each call.
     */
    private void logIn(String password) throws Exception {
        s.step("type et_accountlogin_username ann@mail.test");
        s.step("type et_accountlogin_password " + password);
        s.step("tap btn_accountlogin_submit");
    }

    private void get(String request) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/" + request).openStream()) {
            // Every reply from the passport's HTTP interface that counts as success begins with
            // "result=0".
            assertTrue(new String(in.readAllBytes()).startsWith("result=0"));
        }
    }
}
