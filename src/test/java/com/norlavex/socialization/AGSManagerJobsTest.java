/*
 * Tests the social features reached through AGSManager and AGSHelper against stub SDKs: Facebook
 * login, friends and invitation, Google Play Games achievements, Naver Cafe, LINE and Twitter
 * sharing, and push messages. Each test gets a fresh AGSRig with its game activity and recorded
 * callbacks, after Facebook and Google are signed out and achievement progress is cleared, since
 * that state is static. Screens the SDK starts are created with AGSRig.next, and printed()
 * captures what the stubs write to standard output.
 */
package com.norlavex.socialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.games.Games;
import com.naver.glink.android.sdk.Glink;
import com.norlavex.socialization.backend.AGSPushMessageService;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.google.games.GoogleGamesHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.naver.NaverHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGSManagerJobsTest {

    /**
     * Answers from the SDK's callbacks, recorded as "code response" in the order they came.
     */
    private final List<String> answers = new ArrayList<>();
    private AGSRig rig;

    @Before
    public void setUp() {
        // Init with no pairs starts AGS with the meta-data as it stands.
        rig = new AGSRig().init();
        LoginManager.getInstance().logOut();
        GoogleSignIn.getClient(rig.game, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        // Progress is a static map on the stub, so it is emptied for each test.
        Games.Achievements.progress.clear();
    }

    /** LINE's app on the device and a small PNG in the cache folder. */
    private File lineInstalledAndAnImage() throws Exception {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Installing a package with LINE's name makes LINE look present on the device.
        shadowOf(rig.game.getPackageManager()).installPackage(line);
        File image = new File(rig.game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8×8 bitmap saved as PNG gives a small real image file to share.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    private static String printed(Runnable job) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The capture stream flushes on each print, and the finally block puts the old stream back
        // even when the job throws.
        System.setOut(new PrintStream(bytes, true));
        try {
            job.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    public void facebookUserFriendsAndGameInvitationOnceSignedIn() throws Exception {
        // Asked before login, friends answer with code 1 and a null response.
        AGSManager.getFacebookUserFriends(rig.game, (code, response) -> answers.add(code + " " + response));
        // The stub user gets id "1001", name "Ann" and friends written as "id:name".
        FacebookActivity.setUser("1001", "Ann", "1002:Bob", "1003:Cy");
        AGSManager.getFacebookHelper().requestLogin(rig.game, false, new com.norlavex.socialization.facebook.FacebookHelper.FacebookSignInCallback() {
            public void onSuccess(String token, String userId, String name) { answers.add("signed in " + name); }
            public void onError() { }
            public void onCancel() { }
        });
        // The first next creates the screen the game started and the second the one that screen
        // started; each finished screen's result goes back to the one that started it.
        AGSRig.next(AGSRig.next(rig.game));
        assertEquals("1001", AGSManager.getFacebookUser().getUserId());
        AGSManager.getFacebookUserFriends(rig.game, (code, response) -> answers.add(code + " " + response));
        AGSManager.getFacebookHelper().requestGameInvitation(rig.game, "Join", "Play with me", (code, response) -> answers.add(code + " " + response));
        AGSRig.next(AGSRig.next(rig.game));
        // Request ids change per run, so "req" and its digits become "#" before the compare.
        assertEquals("[1 null, signed in Ann, 0 [{\"id\":\"1002\",\"name\":\"Bob\"},{\"id\":\"1003\",\"name\":\"Cy\"}], 0 {\"requestId\":\"#\",\"to\":[\"1002\",\"1003\"]}]",
                answers.toString().replaceAll("req\\d+", "#"));
    }

    @Test
    public void achievementsUnlockIncrementAndOpenOnceSignedInWithGoogle() throws Exception {
        GoogleGamesHelper games = AGSManager.getGoogleGamesHelper();
        games.unlockAchievement("ach_first_win");
        // Without Google sign-in, unlocking records nothing.
        assertTrue(Games.Achievements.progress.isEmpty());

        SignInActivity.setUser("ann@example.com", "Ann");
        AGSManager.getGoogleSignInHelper().requestLogin(rig.game, GoogleSignInHelper.LOGIN_MODE_IMMEDIATENESS, false, null);
        AGSRig.next(AGSRig.next(rig.game));
        assertTrue(AGSHelper.getInstance().isSignInWithGoogle() && games.isSignInAchievement());
        games.unlockAchievement("ach_first_win");
        games.incrementAchievement("ach_100_wins", 5);
        games.incrementAchievement("ach_100_wins", 2);
        games.openAchievement();
        // An unlock is stored as -1 and increments add up: 5 + 2 gives 7.
        assertEquals("{ach_first_win=-1, ach_100_wins=7}", Games.Achievements.progress.toString());
        // Opening the achievements starts a screen for a result with request code 5001.
        assertEquals(5001, shadowOf(rig.game).getNextStartedActivityForResult().requestCode);
        AGSManager.onDestroy();
        // onDestroy drops the achievement sign-in.
        assertTrue(!games.isSignInAchievement());
    }

    @Test
    public void naverCafeOpensTheAskedScreenForTheGameUser() {
        // The Naver Cafe needs the login client id, client secret and cafe id in the meta-data
        // before it opens.
        rig.init("naver_login_client_id", "nv-id", "naver_login_client_secret", "nv-secret", "naver_cafe_id", "28290504");
        String out = printed(() -> {
            AGSManager.getNaverHelper().requestNaverCafe(rig.game, NaverHelper.OPEN_FORUM_IN_NOTICE, "1001", false, false);
            AGSManager.getNaverHelper().requestNaverCafe(rig.game, NaverHelper.OPEN_FORUM_IN_PROFILE, "", false, false);
        });
        // A non-empty user id prints a game user line before the screen, while the empty id in the
        // profile call prints none.
        assertEquals("[Naver Cafe 28290504] game user 1001\n[Naver Cafe 28290504] notices\n[Naver Cafe 28290504] profile\n", out);
    }

    @Test
    public void lineSharesAnImageFileAndTwitterAPage() throws Exception {
        File image = lineInstalledAndAnImage();
        AGSHelper.getInstance().getLINEHelper().requestShare(rig.game, "Title", "Text", image.getPath(), null);
        assertEquals("line://msg/image/" + image.getPath(), shadowOf(rig.game).getNextStartedActivity().getDataString());

        com.twitter.TwitterSDK.setUser("ann");
        String out = printed(() -> AGSHelper.getInstance().getTwitterHelper().requestShare(rig.game, "Title", "Text", image.getPath(), "https://game.example"));
        assertEquals("[Twitter] @ann posts: Title Text [" + image.getPath() + "] https://game.example\n", out);
        // Share callbacks read "type,code,msg": LINE reports type 4 with code 0 and an empty
        // message, Twitter type 5 with the posted status link.
        assertEquals("4,0,", rig.shares.get(0));
        assertTrue(rig.shares.get(1).startsWith("5,0,https://twitter.com/ann/status/"));
    }

    @Test
    public void lineSharesAnImageGivenOnlyAsItsImage() throws Exception {
        File image = lineInstalledAndAnImage();
        // Given only in the last argument, the image still goes to LINE as a file path.
        AGSHelper.getInstance().getLINEHelper().requestShare(rig.game, "Title", "Text", null, image.getPath());
        assertEquals("line://msg/image/" + image.getPath(), shadowOf(rig.game).getNextStartedActivity().getDataString());
    }

    @Test
    public void twitterPostsALinkWithoutAnImage() {
        com.twitter.TwitterSDK.setUser("ann");
        String out = printed(() -> AGSHelper.getInstance().getTwitterHelper().requestShare(rig.game, "Title", "Text", null, "https://game.example"));
        assertEquals("[Twitter] @ann posts: Title Text https://game.example\n", out);
        assertTrue(rig.shares.get(0).startsWith("5,0,"));
    }

    @Test
    public void aPushMessageWithANotificationShowsIt() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234").putExtra("gcm.n.title", "Event").putExtra("gcm.n.body", "Double drops today");
        // A message with no notification fields shows nothing.
        Robolectric.buildService(AGSPushMessageService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234").putExtra("event", "x"))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) rig.game.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(0));

        // With gcm.n.title and gcm.n.body the service shows a notification at id 0 on a channel
        // named "Game news".
        Robolectric.buildService(AGSPushMessageService.class, message).create().startCommand(0, 2);
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Event: Double drops today", shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Game news", manager.getNotificationChannel(shown.getChannelId()).getName());
    }
}
