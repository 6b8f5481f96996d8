/*
 * Drives the SDK through the Start harness with text steps (tap, type, wait, back, call AGPManager
 * methods, screen) and checks what the run prints or which activity, dialog and view is on top.
 * Each test starts from reset harness state and a local passport server, whose port goes into the
 * EGLS_PASSPORT_HOST meta entry so the SDK's account requests reach it. Printed text collects in
 * one buffer for the whole test, and the out helper returns only the part printed by the steps it
 * runs, so each assertion sees just the output of the action under test. Most tests begin with
 * started or loggedIn, which replay the permission and guest-login steps in order.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookActivity;
import com.norlavex.platform.floatmenu.FloatMenuIconView;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.player.PayInfo;
import com.norlavex.support.utils.ResUtil;
import com.ralritra.tkp.gp.R;
import com.ralritra.tkp.gp.Start;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import passport.PassportServer;

/** AGPManager's share, social, float menu, exit and settings calls from the start (J18-J23). */
@RunWith(RobolectricTestRunner.class)
public class AGPManagerJobsTest {

    /**
     * Grows through the whole test; helpers compare against its size to find only the newly
     * printed text.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Kept so tearDown can put System.out back after Start.tee has routed printing into the
     * buffer.
     */
    private final PrintStream stdout = System.out;
    /**
     * JUnit 4 builds a new test instance for each test method, so this harness is never shared
     * between tests.
     */
    private final Start s = new Start();
    private int port;

    @Before
    public void setUp() throws Exception {
        Start.tee(printed);
        Start.reset();
        // start(0) returns the port the server actually bound; the role test later binds its own
        // recorder to this same port.
        port = PassportServer.start(0);
        s.meta("EGLS_PASSPORT_HOST", "127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        // Stopping here frees the port so the next test's setUp can start a fresh server.
        PassportServer.stop();
        System.setOut(stdout);
    }

    /**
     * Steps run strictly in the given order, and an exception from any step ends the test.
     */
    private void steps(String... steps) throws Exception {
        for (String step : steps) {
            s.step(step);
        }
    }

    /** Starts the game and allows storage (the SDK initializes). */
    private void started() throws Exception {
        s.launch();
        // Storage has to be granted and a second waited before the SDK calls in the tests behave
        // as checked.
        steps("tap btn_permission_ok", "allow", "wait 1");
    }

    /** Starts the game and logs in as a guest. */
    private void loggedIn() throws Exception {
        started();
        // The 4.5 second wait gives the guest login time to finish before later steps expect a
        // logged-in player.
        steps("unity Login", "wait 1", "tap ib_index_guest_login", "wait 4.5");
    }

    /** What the steps print from now on. */
    private String out(String... steps) throws Exception {
        // For example, if 500 bytes were printed before, only what the steps print after those 500
        // is returned.
        int from = printed.size();
        steps(steps);
        return printed.toString().substring(from);
    }

    @Test
    public void exitDialogConfirmAndCancelReachTheListener() throws Exception {
        // Set before started so the launch reads server type 3, the flow whose exit dialog and
        // session tracking are checked.
        s.meta("EGLS_SERVER_TYPE", "3");
        started();
        String dialog = out("call AGPManager.eglsExit", "screen");
        assertTrue(dialog, dialog.contains("message TextView \"Do you want to quit the game?\""));
        // Confirming first protects session tracking and only then tells the listener true, and
        // the dialog is gone afterwards.
        assertTrue(out("tap positiveButton").contains("IGAW protectSessionTracking\nAGPExitProcessListener.onExitProcess[true]"));
        assertNull(s.dialog());
        // A second exit call shows the dialog again; cancelling reports false and leaves the top
        // activity running.
        assertTrue(out("call AGPManager.eglsExit", "tap negativeButton").contains("AGPExitProcessListener.onExitProcess[false]"));
        assertFalse(s.top().isFinishing());
    }

    @Test
    public void shareSheetShowsTheChannelsOfTheCallAndTheChannelGetsTextLinkAndImage() throws Exception {
        started();
        // A social user with one friend is set first, and the channel share callback must be
        // registered for the share result to be printed.
        steps("call com.facebook.FacebookActivity.setUser 1001 Ann 1002:Bob", "call AGPManager.setChannelShareCallback");
        // The two booleans choose the channels, so only the FB and LN buttons appear; the query
        // string carries title, text, image name and link.
        String sheet = out("call AGPManager.shareInTW true true contentTitle=Hi&contentText=Come+play&contentImage=app_icon&contentUrl=https://game.example", "wait 0.5", "screen");
        assertTrue(sheet, sheet.contains("activity com.norlavex.socialization.performance.AGSShareActivity"));
        assertTrue(sheet, sheet.contains("ibFBShare") && sheet.contains("ibLNShare"));
        assertFalse(sheet, sheet.matches("(?s).*ib(WX|WB|TW|NV|QQ)Share.*"));
        String shared = out("tap ibFBShare");
        // Title and text are joined by a newline into the quote, and the image name becomes a png
        // file under files.
        assertTrue(shared, shared.matches("(?s).*\\[Facebook] Ann shares .*quote=Hi\nCome play.*"));
        assertTrue(shared, shared.contains("url=https://game.example") && shared.contains("files/app_icon.png"));
        // Code 3 with result 0 and an id made of the user id 1001, an underscore and digits.
        assertTrue(shared, shared.matches("(?s).*OnAGSShareCallback.onShare\\[3, 0, 1001_\\d+].*"));
        String saved = out("tap ibSave", "wait 0.5", "screen");
        assertTrue(saved, saved.contains("toast \"The image was saved to the gallery.\""));
    }

    @Test
    public void facebookAndLineShareCallsAnswerTheGamesShareCallback() throws Exception {
        started();
        s.step("call AGPManager.setChannelShareCallback");
        String none = out("call AGPManager.openFacebookShare Hi Play https://game.example");
        // With no social user set the share is cancelled and the callback gets result 1 with an
        // empty id.
        assertTrue(none, none.contains("[Facebook] no user: share cancelled") && none.contains("OnAGSShareCallback.onShare[3, 1, ]"));
        s.step("call com.facebook.FacebookActivity.setUser 1001 Ann 1002:Bob");
        String shared = out("call AGPManager.openFacebookShare Hi Play https://game.example");
        assertTrue(shared, shared.contains("quote=Hi\nPlay") && shared.contains("url=https://game.example"));
        assertTrue(shared, shared.matches("(?s).*OnAGSShareCallback.onShare\\[3, 0, 1001_\\d+].*"));

        android.content.pm.PackageInfo line = new android.content.pm.PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Registering the package name with Robolectric's package manager lets the share go on to
        // a VIEW intent for a line: URI; nothing handles it in the test, yet the callback still
        // gets 4 and 0.
        org.robolectric.Shadows.shadowOf(s.top().getPackageManager()).installPackage(line);
        String lined = out("call AGPManager.openLINEShare https://game.example Hi null null");
        assertTrue(lined, lined.contains("system: no activity for Intent { act=android.intent.action.VIEW dat=line:") && lined.contains("OnAGSShareCallback.onShare[4, 0, ]"));
    }

    @Test
    public void facebookUserFriendsAndGameInvitationAnswerThroughTheirCallbacks() throws Exception {
        started();
        // Before any login the friends request answers 1 and null.
        assertTrue(out("call AGPManager.getFacebookUserFriends").contains("OnAGSResponseCallback.onResponse[1, null]"));
        // Logs in through the facebook channel with two friends so the user and friend queries
        // below have data.
        steps("call com.facebook.FacebookActivity.setUser 1001 Ann 1002:Bob,1003:Cy", "unity Login", "wait 1", "tap ib_index_channel_facebook", "wait 4.5");
        assertTrue(out("call AGPManager.getFacebookUser").contains("= {\"id\":\"1001\",\"name\":\"Ann\"}"));
        assertTrue(out("call AGPManager.getFacebookUserFriends").contains("OnAGSResponseCallback.onResponse[0, [{\"id\":\"1002\",\"name\":\"Bob\"},{\"id\":\"1003\",\"name\":\"Cy\"}]]"));
        // The + signs survive into the printed invitation, so the text is not URL-decoded on this
        // path.
        String invited = out("call AGPManager.openFacebookGameInvitation Join Play+with+us");
        assertTrue(invited, invited.contains("[Facebook] Ann invites friends: Join / Play+with+us"));
        // Both friends set earlier become the recipients of the invitation.
        assertTrue(invited, invited.matches("(?s).*OnAGSResponseCallback.onResponse\\[0, \\{\"requestId\":\"req\\d+\",\"to\":\\[\"1002\",\"1003\"]}].*"));
    }

    @Test
    public void achievementsOnceThePlayerIsSignedInWithGoogle() throws Exception {
        started();
        // Before a Google sign-in the achievement call prints nothing from the games service.
        assertFalse(out("call AGPManager.unlockAchievement first_win").contains("[Play Games]"));
        steps("call com.google.android.gms.auth.api.signin.SignInActivity.setUser ann@example.com Ann", "unity Login", "wait 1", "tap ib_index_channel_google", "wait 4.5");
        String played = out("call AGPManager.unlockAchievement first_win", "call AGPManager.incrementAchievement wins_100 5", "call AGPManager.openAchievement");
        assertTrue(played, played.contains("[Play Games] achievement unlocked: first_win\n"));
        assertTrue(played, played.contains("[Play Games] achievement wins_100: 5 steps\n"));
        // The VIEW_ACHIEVEMENTS intent has no handler under Robolectric; the printed failure
        // proves it was sent.
        assertTrue(played, played.contains("system: no activity for Intent { act=com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    @Test
    public void floatMenuAfterLoginDragsSnapsHidesAndItsGuideOpensTheKoreanScreens() throws Exception {
        s.meta("EGLS_SERVER_TYPE", "3");
        started();
        // The KR login needs both consent checkboxes ticked before its guest button is tapped.
        steps("unity Login", "wait 1", "tap ib_index_agreement_check_kr", "tap ib_index_intelligence_check_kr", "tap btn_index_guest_login_kr", "wait 4.5");
        // The icon view sits two parents above the image view found by id.
        FloatMenuIconView icon = (FloatMenuIconView) s.find("iv_floatemenu_icon_img").getParent().getParent();
        // After login the icon rests at x -18, partly past the left edge.
        assertEquals(-18f, icon.getX(), 0);

        // A plain touch pulls the icon fully in to x 0 and opens the guide with its four items.
        String guide = out("touch iv_floatemenu_icon_img", "screen");
        assertEquals(0f, icon.getX(), 0);
        for (String item : new String[] {"usercenter", "agreement", "op", "navercafe"}) {
            assertTrue(guide, guide.contains("rl_floatemenu_guide_" + item));
        }
        assertTrue(out("tap rl_floatemenu_guide_agreement", "screen").contains("tv_agreement_content"));
        s.step("back");
        assertTrue(out("touch iv_floatemenu_icon_img", "tap rl_floatemenu_guide_op", "screen").contains("activity com.norlavex.platform.account.AGPIntelligenceActivity"));
        s.step("back");
        assertTrue(out("touch iv_floatemenu_icon_img", "tap rl_floatemenu_guide_navercafe").contains("[Naver Cafe 28290504] home"));
        // For a guest, the user center item opens the guest bind screen.
        assertTrue(out("tap rl_floatemenu_guide_usercenter", "screen").contains("activity com.norlavex.platform.account.AGPGuestBindActivity"));
        s.step("back");

        // Dragging to 400,150 snaps the icon to the right edge, again 18 past it, and dims it to
        // half alpha.
        s.step("touch iv_floatemenu_icon_img 400 150");
        assertEquals(icon.getScreenWidth() - 18f, icon.getX(), 0);
        assertEquals(0.5f, icon.getAlpha(), 0);
        assertFalse(out("call AGPManager.hideFloateMenu", "screen").contains("iv_floatemenu_icon_img"));
        assertTrue(out("call AGPManager.showFloateMenu", "screen").contains("iv_floatemenu_icon_img"));
        assertTrue(out("call AGPManager.openNaverCafeInHome").contains("[Naver Cafe 28290504] home"));
    }

    @Test
    public void roleInfoGoesOnThePlayerAndWithTheNextPassportRequest() throws Exception {
        loggedIn();
        // Keys ending in :int are passed as ints; serverId later travels as subgame and roleLevel
        // as level.
        s.step("call AGPManager.setRoleInfo serverId=7&serverName=Dawn&roleId=r9&roleName=Ann&roleLevel:int=12&roleBalance:int=50&vipLevel:int=3");
        assertTrue(printed.toString().matches("(?s).*AppsFlyer setCustomerUserId 100001\nAppsFlyer trackEvent login \\{.*eglsUid=100001.*"));
        PayInfo player = AGPHelper.getInstance().getLoginInfo();
        assertEquals("7 r9 12 3", player.getServerId() + " " + player.getRoleId() + " " + player.getRoleLevel() + " " + player.getVipLevel());

        // The passport server is swapped for a recorder on the same port, so the next request goes
        // where the SDK already points and only its query string is kept.
        PassportServer.stop();
        List<String> asked = new ArrayList<>();
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        recorder.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getQuery());
            // A length of 0 makes HttpServer send a chunked body, here empty, and close ends the
            // exchange.
            exchange.sendResponseHeaders(200, 0);
            exchange.close();
        });
        recorder.start();
        try {
            // Queries the account with the current login token; the half second wait lets the
            // request arrive.
            NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
            s.waitFor(0.5);
        } finally {
            // Stopped in finally so the port is released even when the request or wait throws.
            recorder.stop(0);
        }
        // Only the first recorded request is checked, and each role field must appear under its
        // parameter name.
        assertTrue(asked.toString(), asked.get(0).matches(".*subgame=7.*") && asked.get(0).matches(".*roleId=r9.*")
                && asked.get(0).matches(".*level=12.*") && asked.get(0).matches(".*vipLevel=3.*"));
    }

    @Test
    public void aNecessaryPermissionIsAskedAfterStorageAndItsRefusalClosesTheGame() throws Exception {
        // Set before launch so the first permission screen shows this text.
        AGPManager.addPermissionContent("The game keeps its saves and photos on the device.");
        s.launch();
        assertTrue(out("screen").contains("tv_permission_content TextView \"The game keeps its saves and photos on the device.\""));
        // Storage is allowed, then CAMERA, added as necessary, is denied, which brings up the
        // explanation dialog.
        String asked = out("call AGPManager.addNecessaryPermission android.permission.CAMERA", "tap btn_permission_ok", "allow", "deny", "screen");
        assertTrue(asked, asked.contains("The game cannot run without this permission."));
        // Cancelling asks again; a second refusal followed by confirming closes the game, leaving
        // no top activity.
        steps("tap negativeButton", "deny", "tap positiveButton");
        assertNull(s.top());
    }

    @Test
    public void theGamesSettingsReachTheScreensTheyAreFor() throws Exception {
        loggedIn();
        // With facebook sign-in off, the bind screen keeps the Google option and drops the
        // facebook one.
        s.step("call AGPManager.setEnableFacebookSignIn false");
        String bind = out("call AGPManager.openUserCenter", "screen");
        assertTrue(bind, bind.contains("ib_guestbind_google") && !bind.contains("ib_guestbind_facebook"));
        s.step("back");
        // With product mode on, the pay screen opened by eglsPay carries isProductMode=true in its
        // intent.
        steps("call AGPManager.setProductMode true", "call AGPManager.eglsPay 30 tkp.tw.an.30twd Gems B1*7");
        assertTrue(s.top().getIntent().getBooleanExtra("isProductMode", false));
        s.step("back");
        // The base package decides where ResUtil looks up styleable arrays: the constraint package
        // has ConstraintLayout_Layout, an unknown package does not.
        s.step("call AGPManager.addFlavorsBasePackage android.support.constraint");
        assertTrue(ResUtil.getStyleAbleArray(s.top(), "ConstraintLayout_Layout") != null);
        s.step("call AGPManager.addFlavorsBasePackage com.example.none");
        assertNull(ResUtil.getStyleAbleArray(s.top(), "ConstraintLayout_Layout"));
        assertTrue(out("call AGPManager.showDialog Notice Saved OK", "tap positiveButton").contains("OnDialogCallback.dialogCallBack["));
        // -2 is DialogInterface.BUTTON_NEGATIVE, the value the cancel button reports.
        assertTrue(out("call AGPManager.showDialog Notice Quit? Yes No", "tap negativeButton").matches("(?s).*OnDialogCallback.dialogCallBack\\[.*, -2].*"));
    }

    @Test
    public void theRegisterListenerHearsHowARegistrationEnded() throws Exception {
        started();
        String heard = out("call AGPManager.setRegisterProcessListener", "unity Login", "wait 1", "tap btn_index_register",
                "type et_newaccount_input_first ann@example.com", "tap asmstv_newaccount_get_verifycode", "wait 0.5",
                "type et_newaccount_input_second 0000000", "type et_newaccount_input_third secret1",
                "tap btn_newaccount_confirm", "wait 0.5");
        // The listener must get a positive code and a non-blank second value.
        assertTrue(heard, heard.matches("(?s).*AGPRegisterProcessListenter.onRegisterProcess\\[[1-9]\\d*, \\S.*"));
    }

    @Test
    public void analyticsEventsAndTheLoginPopupReachTheirStandIns() throws Exception {
        s.meta("EGLS_SERVER_TYPE", "3");
        started();
        // Server type 3 again, so the KR login and its tracking are used.
        String kr = out("unity Login", "wait 1", "tap ib_index_agreement_check_kr", "tap ib_index_intelligence_check_kr", "tap btn_index_guest_login_kr", "wait 4.5");
        assertTrue(kr, kr.contains("IGAW firstTimeExperience terms_agree") && kr.contains("IGAW retention social_login"));
        // The login popup is shown only after Unity has been told of the login success.
        assertTrue(kr, kr.indexOf("IGAW LiveOps showPopUp egls_login") > kr.indexOf("UnitySendMessage Call.OnLoginSuccess"));
        // No trackEvent lines are printed on this server type.
        assertFalse(kr, kr.contains("AppsFlyer trackEvent"));
        // The helper is called directly, not through a step, so the buffer slice is taken by hand
        // and joined with the pause and resume output.
        int from = printed.size();
        AGPManager.getIgawHelper().eventIgawRoleLevelUp(12);
        AGPManager.getIgawHelper().eventIgawPurchase(s.top(), "order-1", "tkp.kr.100", "Gems", 1200, 1, "shop");
        String events = printed.toString().substring(from) + out("call AGPManager.onPause", "call AGPManager.onResume");
        // 1200 prints as 1200.0, one unit, with the KR_KRW tag added.
        assertTrue(events, events.contains("IGAW retention level 12\nIGAW purchase order-1 tkp.kr.100 Gems 1200.0 x1 KR_KRW shop"));
        assertTrue(events, events.contains("IGAW endSession") && events.contains("IGAW startSession UnityPlayerActivity"));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tkp://event/7"));
        from = printed.size();
        // The new intent is handed to the live ops handler and becomes the top activity's intent.
        AGPManager.onNewIntent(link);
        assertTrue(printed.toString().substring(from).contains("IGAW LiveOps onNewIntent tkp://event/7"));
        assertEquals(link, s.top().getIntent());
        // Destroying logs the player out and removes the float icon from the game activity.
        s.step("call AGPManager.onDestroy");
        assertFalse(NativeManager.isLogin());
        assertNull(s.top().findViewById(R.id.iv_floatemenu_icon_img));
    }
}
