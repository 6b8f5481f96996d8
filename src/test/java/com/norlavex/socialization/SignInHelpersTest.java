/*
 * Drives the WeChat, QQ, Google and Facebook sign-in helpers under Robolectric. Each callback
 * answer is recorded as a string in the shared answers list, and each test compares the whole list
 * at its end. setUp builds a rig with app ids and clears the user each login activity would sign
 * in, so every first login ends in cancel or error and a later setUser reaches onSuccess. WeChat
 * replies are replayed through the SDK's message channel, and user info comes from a local HTTPS
 * server.
 */
package com.norlavex.socialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.norlavex.socialization.components.AGSManager;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.tencent.TencentHelper;
import com.norlavex.socialization.wechat.WeChatEntryActivity;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class SignInHelpersTest {

    /**
     * Each callback appends one string here, and tests assert on its toString, so the order in
     * which answers arrive is part of what is checked.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Rebuilt before every test. Its game activity hosts each login, and its shares list records
     * share replies.
     */
    private AGSRig rig;

    @Before
    public void setUp() {
        // Settings are given as key-value pairs in the order they appear, so wx_app_id, wx_secret
        // and qq_app_id each get the value that follows them.
        rig = new AGSRig().init("wx_app_id", "wx1234567890abcdef", "wx_secret", "wxsecret", "qq_app_id", "1104536829");
        // setUser is called on the class, so a user set by one test would stay for the next.
        // Clearing all three here makes each first login end in cancel or error.
        AuthActivity.setUser(null, null);
        SignInActivity.setUser(null, null);
        FacebookActivity.setUser(null, null);
    }

    /** Plays WeChat's reply to the app: the SDK's own message channel to the app's .wxapi.WXEntryActivity. */
    private void weChatReplies(BaseResp resp) throws Exception {
        // Packs the response into a bundle addressed to the game's own package, so the SDK channel
        // delivers it to this app.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = rig.game.getPackageName();
        args.bundle = new android.os.Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // A true result means an activity start was requested; the next line takes that start from
        // the application's shadow.
        assertTrue(MMessageActV2.send(rig.game, args));
        Intent reply = shadowOf(rig.game.getApplication()).getNextStartedActivity();
        // The reply must target .wxapi.WXEntryActivity under the game's package name, or the
        // helper would never see it.
        assertEquals(rig.game.getPackageName() + ".wxapi.WXEntryActivity", reply.getComponent().getClassName());
        // Building the entry activity with the reply intent and running setup is what hands the
        // response on. The activity must finish itself afterwards.
        Activity entry = Robolectric.buildActivity(WeChatEntryActivity.class, reply).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatLoginWithoutWeChatCancelsAndWeChatRepliesReachTheCallback() throws Exception {
        WeChatHelper.WeChatSignInCallback callback = new WeChatHelper.WeChatSignInCallback() {
            public void onCancel() { answers.add("cancel"); }
            public void onError(int errCode, String errStr) { answers.add("error " + errCode + " " + errStr); }
            public void onSuccess(String code) { answers.add("ok " + code); }
        };
        // With no WeChat app installed, the request shows this toast and answers cancel, which is
        // the first "cancel" in the list checked below.
        AGSManager.getWeChatHelper().requestLogin(rig.game, callback);
        assertEquals("WeChat is not installed.", ShadowToast.getTextOfLatestToast());

        // The same Resp object is reused. Each weChatReplies call bundles its current fields, so
        // the order of the changes below decides what each reply carries.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatReplies(resp);
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        resp.errStr = "denied";
        weChatReplies(resp);
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "0a1B2c";
        // A state that does not match the login's own state is answered with onError, code -4 and
        // "invalid state", so the code is not handed on.
        resp.state = "forged";
        weChatReplies(resp);
        // In order: the cancel from the missing app, the user's cancel, the denial with its text,
        // then the rejected state.
        assertEquals("[cancel, cancel, error -4 denied, error -4 invalid state]", answers.toString());

        // Share replies reach the rig's share callback, not the login callback. Ok, cancel and
        // send failure show as 0, 1 and 2 in the second field, and only the failure carries its
        // text.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        for (int code : new int[] {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED}) {
            shared.errCode = code;
            shared.errStr = code == BaseResp.ErrCode.ERR_SENT_FAILED ? "sent failed" : null;
            weChatReplies(shared);
        }
        assertEquals("[1,0,, 1,1,, 1,2,sent failed]", rig.shares.toString());
    }

    @Test
    public void weChatUserInfoAsksWeChatsApiWithTheToken() throws Exception {
        // WeChat's web API on this machine: the test hosts file points its name here, the pay center's key covers it
        List<String> asked = new CopyOnWriteArrayList<>();
        // Opening the key file uses a path relative to the directory the tests run in, so the
        // stubs folder must be there.
        char[] password = "passport".toCharArray();
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/paycenter.p12")) {
            key.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given. The null trust managers and null random source take the
        // platform defaults, which is enough for a server.
        tls.init(keys.getKeyManagers(), null, null);
        // Binding loopback port 443 needs that port free and bindable by the test process, or
        // create throws before the test starts.
        HttpsServer weChatApi = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        weChatApi.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Records each request URI before answering with a fixed JSON user. A CopyOnWriteArrayList
        // is used because the handler runs on the server's thread while the test reads the list.
        weChatApi.createContext("/sns/userinfo", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] user = "{\"nickname\":\"Ann\",\"sex\":2,\"headimgurl\":\"https://img.example/ann.png\"}".getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body.
            exchange.sendResponseHeaders(200, user.length);
            exchange.getResponseBody().write(user);
            exchange.close();
        });
        weChatApi.start();
        try {
            // Answers arrive asynchronously and in either order, hence the await and the contains
            // checks.
            AGSManager.getWeChatHelper().requestUserInfo("TOKEN1", "OPENID1", (nick, gender, head) -> answers.add(nick + " " + gender + " " + head));
            // An empty token yields an empty nickname and gender -1 with no request made, as the
            // single entry in asked shows.
            AGSManager.getWeChatHelper().requestUserInfo("", "OPENID1", (nick, gender, head) -> answers.add("[" + nick + "] " + gender));
            AGSRig.await(() -> answers.size() == 2);
            assertTrue(answers.contains("Ann 2 https://img.example/ann.png"));
            assertTrue(answers.contains("[] -1"));
            assertEquals("[/sns/userinfo?access_token=TOKEN1&openid=OPENID1]", asked.toString());
        } finally {
            // Stopped in finally so a failed assertion does not leave port 443 bound for later
            // tests.
            weChatApi.stop(0);
        }
    }

    @Test
    public void qqLoginSignsInTheSetUserAndAnswersCancelAndError() throws Exception {
        TencentHelper qq = AGSManager.getTencentHelper();
        TencentHelper.TencentSignInCallback callback = new TencentHelper.TencentSignInCallback() {
            public void onSuccess(String openId, String accessToken, String nickname) { answers.add(openId + " " + nickname); }
            public void onCancel() { answers.add("cancel"); }
            public void onError() { answers.add("error"); }
        };
        qq.requestLogin(rig.game, true, callback);
        AuthActivity login = AGSRig.next(rig.game);
        // The login activity's own result code and intent are passed back by hand with request
        // code 11101, because the helper is not called on its own here.
        qq.onActivityResult(11101, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        qq.requestLogin(rig.game, true, callback);
        AGSRig.next(rig.game);
        // A hand-made result carrying key_error_code 110406 gives onError instead of cancel.
        qq.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("key_error_code", 110406));

        AuthActivity.setUser("QQ1001", "Ann");
        qq.requestLogin(rig.game, true, callback);
        login = AGSRig.next(rig.game);
        qq.onActivityResult(11101, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // With false, the helper answers at once with the user already signed in, so there is no
        // activity to drive; this is the fourth entry.
        qq.requestLogin(rig.game, false, callback);
        assertEquals("[cancel, error, QQ1001 Ann, QQ1001 Ann]", answers.toString());
    }

    @Test
    public void googleLoginSignsInTheSetUserAndAnswersCancelAndError() throws Exception {
        // Adds the server client id this login needs. The expected auth code below is built from
        // it.
        rig.init("CHANNEL_SERVER_CLIENT_ID", "1234-web.apps.example");
        GoogleSignInHelper.GoogleSignInCallback callback = new GoogleSignInHelper.GoogleSignInCallback() {
            // The trailing digits of the auth code vary from run to run, so they become # before
            // being recorded.
            public void onSuccess(String authCode, String email, String name) { answers.add(authCode.replaceAll("\\d+$", "#") + " " + email + " " + name); }
            public void onCancel() { answers.add("cancel"); }
            public void onError() { answers.add("error"); }
        };
        AGSManager.getGoogleSignInHelper().requestLogin(rig.game, GoogleSignInHelper.LOGIN_MODE_IMMEDIATENESS, true, callback);
        // Two next calls walk from the game to the sign-in activity and on to the activity it
        // starts. With no user set, this ends in cancel.
        AGSRig.next(AGSRig.next(rig.game));
        AGSManager.getGoogleSignInHelper().requestLogin(rig.game, GoogleSignInHelper.LOGIN_MODE_IMMEDIATENESS, true, callback);
        Activity signIn = AGSRig.next(rig.game);
        // Returning RESULT_OK with no data to the sign-in activity gives onError.
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        SignInActivity.setUser("ann@example.com", "Ann");
        AGSManager.getGoogleSignInHelper().requestLogin(rig.game, GoogleSignInHelper.LOGIN_MODE_IMMEDIATENESS, true, callback);
        AGSRig.next(AGSRig.next(rig.game));
        // With false, the helper opens one activity that finishes at once and answers with the
        // user already signed in.
        AGSManager.getGoogleSignInHelper().requestLogin(rig.game, GoogleSignInHelper.LOGIN_MODE_IMMEDIATENESS, false, callback);
        assertTrue(AGSRig.<Activity>next(rig.game).isFinishing());
        assertEquals("[cancel, error, 4/1234-web.apps.example-# ann@example.com Ann, 4/1234-web.apps.example-# ann@example.com Ann]", answers.toString());
    }

    @Test
    public void facebookLoginSignsInTheSetUserAndAnswersCancelAndError() throws Exception {
        FacebookHelper.FacebookSignInCallback callback = new FacebookHelper.FacebookSignInCallback() {
            // Only whether the token starts with EAA is recorded, so the entry stays the same from
            // run to run.
            public void onSuccess(String token, String userId, String name) { answers.add(userId + " " + name + " " + token.startsWith("EAA")); }
            public void onError() { answers.add("error"); }
            public void onCancel() { answers.add("cancel"); }
        };
        AGSManager.getFacebookHelper().requestLogin(rig.game, true, callback);
        AGSRig.next(AGSRig.next(rig.game));
        AGSManager.getFacebookHelper().requestLogin(rig.game, true, callback);
        Activity portrait = AGSRig.next(rig.game);
        // RESULT_OK with no data for the activity's pending request gives onError.
        shadowOf(portrait).receiveResult(shadowOf(portrait).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        FacebookActivity.setUser("1001", "Ann");
        AGSManager.getFacebookHelper().requestLogin(rig.game, true, callback);
        AGSRig.next(AGSRig.next(rig.game));
        assertEquals("[cancel, error, 1001 Ann true]", answers.toString());
        // After a successful login, the manager keeps the user as JSON holding the id and name.
        assertEquals("{\"id\":\"1001\",\"name\":\"Ann\"}", AGSManager.getFacebookUser().toString());
    }
}
