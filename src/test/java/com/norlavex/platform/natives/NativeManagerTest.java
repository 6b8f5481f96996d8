/*
 * These tests drive NativeManager against a local PassportServer, one request at a time. Each
 * request is queued, one run() performs it, and the result is read from getPassportRequestAction,
 * getPassportResponse and getPassportMessage. They cover guest login, mail registration, password
 * login, the account query that completes a login, and the unreachable-server state. Standard
 * output is captured so that the mailed verification code can be read back.
 */
package com.norlavex.platform.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.norlavex.platform.components.ComponentEnums.RequestType;
import com.norlavex.platform.components.ComponentEnums.ResultCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import passport.PassportServer;

/**
 * NativeManager's state is static and global, so setUp re-initialises it and sets the app id and
 * host before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeManagerTest {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    @Before
    public void setUp() throws Exception {
        // Autoflush makes each line the server prints visible in printed at once, before the code
        // is parsed.
        System.setOut(new PrintStream(printed, true));
        int port = PassportServer.start(0);
        NativeManager.init();
        NativeManager.setAppId("1001");
        NativeManager.setPassportHost("127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        PassportServer.stop();
        System.setOut(stdout);
    }

    /** One poll performs the pending request; asserts the reply's type and result. */
    private static void reply(RequestType type, ResultCode result) {
        // run() returns 3 when a pending request got a reply, 0 when nothing is pending and 2 when
        // the server cannot be reached.
        assertEquals(3, NativeManager.run());
        assertEquals(type.ordinal(), NativeManager.getPassportRequestAction());
        // The passport message is the failure text, so a wrong result code shows why.
        assertEquals(NativeManager.getPassportMessage(), result.ordinal(), NativeManager.getPassportResponse());
    }

    private static void queryAccount() {
        // A login alone leaves isLogin false; only this query, made with the login's token,
        // completes it.
        NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
        reply(RequestType.queryAccount, ResultCode.SUCCESS);
        assertTrue(NativeManager.isLogin());
    }

    @Test
    public void guestLoginThenAccountQueryKeepsTheDevicesAccount() {
        // No request is queued yet, so a poll does nothing.
        assertEquals(0, NativeManager.run());
        NativeManager.requestEglsGuestLogin("device-1");
        reply(RequestType.loginQuick, ResultCode.SUCCESS);
        String uid = NativeManager.getLoginPassportAccountId();
        assertFalse(NativeManager.isLogin());
        queryAccount();
        assertEquals(uid, NativeManager.getLoginPassportAccountId());
        assertEquals("device-1", NativeManager.getAccountDeviceId());
        assertEquals("", NativeManager.getAccountMobile());
        assertEquals(0, NativeManager.run());

        // The same device gets back the same passport account, still not logged in until it is
        // queried; another device gets a new one.
        NativeManager.requestEglsGuestLogin("device-1");
        reply(RequestType.loginQuick, ResultCode.SUCCESS);
        assertEquals(uid, NativeManager.getLoginPassportAccountId());
        assertFalse(NativeManager.isLogin());
        NativeManager.requestEglsGuestLogin("device-2");
        reply(RequestType.loginQuick, ResultCode.SUCCESS);
        assertNotEquals(uid, NativeManager.getLoginPassportAccountId());

        // destroy clears the login flag and resets the token to "".
        NativeManager.destroy();
        assertFalse(NativeManager.isLogin());
        assertEquals("", NativeManager.getLoginToken());
    }

    @Test
    public void registerByMailWithItsCodeThenPasswordLogin() {
        NativeManager.requestEglsMailVerifyForRegister("ann@example.com");
        reply(RequestType.sendMailRegisterAuthCode, ResultCode.SUCCESS);
        Matcher mail = Pattern.compile("mail to ann@example.com: your verification code is (\\d+)").matcher(printed.toString());
        assertTrue(printed.toString(), mail.find());
        String code = mail.group(1);

        // callers pass (account, password, code)
        NativeManager.requestEglsMailRegister("ann@example.com", "secret", code.equals("000000") ? "111111" : "000000");
        reply(RequestType.registerMail, ResultCode.AUTH_CODE_WRONG);
        NativeManager.requestEglsMailRegister("ann@example.com", "secret", code);
        reply(RequestType.registerMail, ResultCode.SUCCESS);
        NativeManager.requestEglsMailVerifyForRegister("ann@example.com");
        // Once registered, asking for a registration code for the same mail is refused as
        // ACCOUNT_REPEAT.
        reply(RequestType.sendMailRegisterAuthCode, ResultCode.ACCOUNT_REPEAT);

        NativeManager.requestEglsAccountLogin("ann@example.com", "wrong");
        reply(RequestType.login, ResultCode.AUTHENTICATION_FAIL);
        NativeManager.requestEglsAccountLogin("bob@example.com", "secret");
        // An unknown account is refused with its own code, distinct from the wrong-password result
        // above.
        reply(RequestType.login, ResultCode.ACCOUNT_NONEXISTENT);
        NativeManager.requestEglsAccountLogin("ann@example.com", "secret");
        reply(RequestType.login, ResultCode.SUCCESS);
        queryAccount();
        assertEquals("ann@example.com", NativeManager.getLoginPassportAccount());
        assertEquals("ann@example.com", NativeManager.getAccountMail());
    }

    @Test
    public void passportDownGivesStateTwo() {
        PassportServer.stop();
        NativeManager.requestEglsSdkProfile("2");
        // An unreachable server yields state 2 with a non-empty message, and the next poll returns
        // 0, so the failed request is not retried by itself.
        assertEquals(2, NativeManager.run());
        assertFalse(NativeManager.getPassportMessage().isEmpty());
        assertEquals(0, NativeManager.run());
    }
}
