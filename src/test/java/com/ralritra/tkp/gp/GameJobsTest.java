/*
 * Runs the game's multi-screen jobs end to end through Start and checks the messages the game
 * receives, which appear as printed "UnitySendMessage Call.X(...)" lines. Before each test, setUp
 * clears the SDK's static state, copies standard output into printed, points EGLS_PASSPORT_HOST at
 * a PassportServer on a free port, then launches the game and grants the permission it asks for.
 * The copy and the meta-data must be in place before launch, so that startup is both captured and
 * configured. Steps named "unity" call the game-facing methods, and received polls the copied
 * output for the game's answer.
 */
package com.ralritra.tkp.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.payment.AGPChannelPayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import passport.PassportServer;

/** The game's jobs through the start, as the Unity game calls them (unity METHOD ARG = N2AHelp.METHOD(ARG)). */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * Everything printed since setUp, unless a test resets it; received searches it, so a reset
     * keeps a later search from matching an earlier message.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Filled by the lifecycle callback below in creation order, so a test can find a screen by its
     * class even when it is no longer on top of Start's stack.
     */
    private final List<Activity> created = new ArrayList<>();
    private PrintStream stdout;
    private Start s;

    @Before
    public void setUp() throws Exception {
        Start.reset();
        stdout = Start.tee(printed);
        s = new Start();
        // PassportServer.start(0) returns the port it listens on; the meta-data is set before
        // launch so the app reads this host when it starts.
        s.meta("EGLS_PASSPORT_HOST", "127.0.0.1:" + PassportServer.start(0));
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        s.launch();
        // Tapping the OK button leaves a runtime-permission request pending, which allow answers;
        // allow throws if none is pending.
        s.step("tap btn_permission_ok");
        s.step("allow");
        // One second of idling lets the launch's background work and broadcasts finish before a
        // test begins.
        s.waitFor(1);
    }

    @After
    public void tearDown() {
        // Puts back the stream tee replaced, so later tests do not write into this test's copy.
        System.setOut(stdout);
        PassportServer.stop();
    }

    /** The game's messages from the first that contains {@code part}; waits up to 10 s for it. */
    private String received(String part) throws InterruptedException {
        // Up to 40 rounds of 0.25 s, about 10 s, stopping as soon as the part appears.
        for (int i = 0; i < 40 && !printed.toString().contains(part); i++) {
            s.waitFor(0.25);
        }
        String all = printed.toString();
        assertTrue("no " + part + " in:\n" + all, all.contains(part));
        // Returns the rest of that line after the part; for "UnitySendMessage
        // Call.OnPaySuccess(E100)" searched whole it is "". The line must end with a newline, as
        // println gives, else indexOf returns -1 and substring throws.
        return all.substring(all.indexOf(part) + part.length(), all.indexOf('\n', all.indexOf(part)));
    }

    @Test
    public void aSecondLaunchLeavesTheSdkAndCancellingReopensTheLoginUntilAGuestLogsIn() throws Exception {
        Activity game = s.top();
        assertTrue("init answered 0: channel share is open", AGPHelper.getInstance().isChannelShareOpen());
        Intent again = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(game.getPackageName());
        // A second launch intent brought to front gives a new launcher activity that must end
        // itself at once, leaving the first game activity on top.
        assertTrue(s.start(again.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), -1).isDestroyed());
        assertSame(game, s.top());

        s.step("unity Login");
        Activity login = s.top();
        assertTrue(login instanceof AGPIndexActivity);
        s.waitFor(2);
        // Backing out of the login screen does not return to the game: a new login screen replaces
        // it until a login succeeds.
        s.step("back");
        assertTrue(s.top() instanceof AGPIndexActivity);
        assertNotEquals(login, s.top());
        s.step("tap ib_index_guest_login");
        // Guest login answers with a JSON object holding channel id "1", a 32-character token, a
        // numeric user id and a mac field, and the game is back on top.
        JSONObject user = new JSONObject(received("UnitySendMessage Call.OnLoginSuccess("));
        assertEquals("1", user.getString("channelid"));
        assertEquals(32, user.getString("token").length());
        assertTrue(user.getString("userid").matches("\\d+"));
        assertTrue(user.has("mac"));
        assertSame(game, s.top());

        // Calling the SDK's login listener directly with code 5 and message "refused" must reach
        // the game as reason "refused" and param "5".
        AGPHelper.getInstance().getLoginListener().onLoginProcess(5, null, null, "refused");
        JSONObject failed = new JSONObject(received("UnitySendMessage Call.OnLoginFailed("));
        assertEquals("refused 5", failed.getString("reason") + " " + failed.getString("param"));
    }

    @Test
    public void payOpensThePayScreenAndTheSdksAnswersReachTheGame() throws Exception {
        // A signed-in account gives the channel sign-in tapped next an account to return.
        SignInActivity.setUser("ann@example.com", "Ann");
        s.step("unity Login");
        s.step("tap ib_index_channel_google");
        received("OnLoginSuccess(");
        s.step("unity HiddeButton");
        // find throws when a view is missing, so absence is checked with findViewById on the top
        // activity.
        assertNull(s.top().findViewById(R.id.iv_floatemenu_icon_img));
        s.step("unity ShowButton");
        assertNotNull(s.find("iv_floatemenu_icon_img"));

        // Fields are separated by '$'; the assertion below shows the third (131) choosing the
        // product, the fifth (150) the amount, and the fourth and last (B7, S2) joined by '*' as
        // the order info.
        s.step("unity Pay 0$1$131$B7$150$5$6$7$8$9$10$11$S2");
        Activity pay = null;
        // Keeps the last pay screen created; if none was created, pay stays null and reading its
        // intent throws.
        for (Activity a : created) {
            pay = a instanceof AGPChannelPayActivity ? a : pay;
        }
        Bundle order = pay.getIntent().getExtras();
        assertEquals("150 tkp.tw.an.150twd.card B7*S2", order.getString("amount") + " " + order.getString("productId") + " " + order.getString("cpOrderInfo"));
        AGPHelper.getInstance().getPayListener().onClientPayFinish("E100");
        assertEquals("", received("UnitySendMessage Call.OnPaySuccess(E100)"));
        // Cleared so the following searches, including the OnGameExit check, see only what comes
        // after this point.
        printed.reset();
        AGPHelper.getInstance().getPayListener().onClientPayCancel();
        received("UnitySendMessage Call.OnPayFailed(");

        s.step("unity Logout");
        received("UnitySendMessage Call.OnLogout(");
        s.step("unity Exit");
        // Refusing the exit dialog must send nothing; only accepting the second one sends
        // OnGameExit.
        s.step("tap negativeButton");
        assertTrue(!printed.toString().contains("OnGameExit"));
        s.step("unity Exit");
        s.step("tap positiveButton");
        received("UnitySendMessage Call.OnGameExit(");
    }
}
