/*
 * Checks the host glue's rules by calling N2AHelp and XLibMgr directly and by sending system
 * broadcasts, without the passport login. Each test clears the SDK's static state and copies
 * standard output before it runs, and clears the state again after, so a launch in one test cannot
 * leak into the next. Tests that need the network run a JDK HttpServer on a free loopback port and
 * point the user-info request at it through the uas.host system property, clearing it in finally.
 * Time-based push checks shift the default time zone so that the local hour is the one wanted.
 */
package com.ralritra.tkp.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Process;

import com.melvirex.PushService;
import com.ralvoro.hjx.net.IHttpResp;
import com.ralvoro.hjx.sys.N2AHelp;
import com.ralvoro.hjx.sys.XLibMgr;
import com.ralvoro.hjx.vo.RoleVo;
import com.ralvoro.hjx.vo.UserVo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/** The host glue's rules and the jobs that need no login: network state, role, channel id, pay fields, user info, push. */
@RunWith(RobolectricTestRunner.class)
public class HostGlueTest {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The same Robolectric application Start uses, so its package manager and meta-data are the
     * ones the app reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PrintStream stdout;
    private Start s;

    @Before
    public void setUp() throws Exception {
        Start.reset();
        stdout = Start.tee(printed);
        s = new Start();
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(stdout);
        // Cleared again so state this test's launch left behind does not carry into the next test
        // in the same JVM.
        Start.reset();
    }

    @Test
    public void eachConnectivityChangeReachesTheGameAsWifiChanged() throws Exception {
        s.launch();
        s.step("network wifi");
        s.step("network mobile");
        s.step("network none");
        // The regex deletes every line not starting with UnitySendMessage, leaving only game
        // messages: wifi gives code 1, mobile 2 and none 0, one message per change, in order.
        assertEquals("UnitySendMessage Call.OnCustom(WifiChanged$1)\nUnitySendMessage Call.OnCustom(WifiChanged$2)\n"
                + "UnitySendMessage Call.OnCustom(WifiChanged$0)\n", printed.toString().replaceAll("(?m)^(?!UnitySendMessage).*\n", ""));
    }

    @Test
    public void payTakesAgentBillAmountAndServerFromTheirFieldsAndMapsTheAgentToItsProduct() throws Exception {
        UnityPlayerActivity game = (UnityPlayerActivity) s.launch();
        // Pairs of an agent code and the product id it maps to.
        String[] products = {"101", "tkp.tw.an.30twd", "109", "tkp.tw.an.5990twd", "132", "tkp.tw.an.490twd.card"};
        for (int i = 0; i < products.length; i += 2) {
            // For i = 0 the text is "0$1$101$B0$90$5$6$7$8$9$10$11$S3": field three picks the
            // product, four is the bill number, five the amount and the last the server id, all
            // read back from the game activity's fields.
            N2AHelp.Pay("0$1$" + products[i] + "$B" + i + "$90$5$6$7$8$9$10$11$S3");
            assertEquals(products[i + 1] + " 90 B" + i + " S3", game.productId + " " + game.Amount + " " + game.Billno + " " + game.Serverid);
        }
    }

    @Test
    public void roleIdNameLevelZoneAndZoneNameInTheirOrderAsFarAsGiven() throws Exception {
        s.launch();
        // Fields are split on ';' and taken in order; the role's fields are private, so they are
        // read by reflection.
        N2AHelp.Role("r1;Ann;12;7;Seven");
        RoleVo role = XLibMgr.Ins.getRoleData();
        assertEquals("r1 Ann 12 7 Seven", ReflectionHelpers.getField(role, "roleId") + " " + ReflectionHelpers.getField(role, "roleName") + " "
                + ReflectionHelpers.getField(role, "roleLevel") + " " + ReflectionHelpers.getField(role, "zoneId") + " " + ReflectionHelpers.getField(role, "zoneName"));
        // With only id and name given, the later fields are left null.
        N2AHelp.Role("r2;Bo");
        role = XLibMgr.Ins.getRoleData();
        assertEquals("Bo", ReflectionHelpers.getField(role, "roleName"));
        assertNull(ReflectionHelpers.getField(role, "roleLevel"));
    }

    @Test
    public void channelIdAndSubComeFromTheManifestAndAnEmptyOrAbsentValueIsZero() throws Exception {
        s.launch();
        // The built manifest gives channel id 1 and no sub, which reads as 0.
        assertEquals("1 0", N2AHelp.GetChannelId() + " " + N2AHelp.GetSub());
        // An empty value goes in as text through meta's last branch and reads as 0; "3" goes in as
        // an int and reads as 3.
        s.meta("channelID", "");
        s.meta("sub", "3");
        assertEquals("0 3", N2AHelp.GetChannelId() + " " + N2AHelp.GetSub());
        // The same live meta-data bundle meta writes into, so removing a key from it is seen at
        // once.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.remove("sub");
        assertEquals("0", N2AHelp.GetSub());
        info.metaData = null; // a build with no meta-data at all
        assertEquals("0", N2AHelp.GetSub());
    }

    @Test
    public void restartApplicationLaunchesTheGameAgainAndEndsTheProcess() throws Exception {
        Activity game = s.launch();
        s.step("unity Custom restartApplication");
        // Polls up to 40 times at 50 ms, about 2 s, for the process to be marked killed.
        for (int i = 0; i < 40 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(50);
        }
        s.settle();
        assertTrue(game.isDestroyed());
        // If the new top is not the game, next is null and the check below fails with a
        // NullPointerException.
        Activity next = s.top() instanceof UnityPlayerActivity ? s.top() : null;
        // The new game activity must be a fresh instance started with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue(next != game && (next.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void userInfoIsAskedOfTheSetHostAndItsJsonReplyHandedOn() throws Exception {
        // Port 0 asks for any free port; the handler echoes the raw query string back as {"query":
        // ...}.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/uas/user/info", exchange -> {
            byte[] body = ("{\"query\":\"" + exchange.getRequestURI().getRawQuery() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("uas.host", "127.0.0.1:" + server.getAddress().getPort());
        // A one-element array lets the anonymous callback hand its result out.
        JSONObject[] reply = new JSONObject[1];
        try {
            // The token "t 1" holds a space so the check can see it form-encoded.
            XLibMgr.Ins.SendHttp(new UserVo("u1", "t 1"), new IHttpResp() {
                public void afterSuccess(JSONObject result) { reply[0] = result; }
                public void afterFailed(String err, Exception e) { }
            });
            // Up to 100 rounds of 50 ms; the main looper is idled each round so a reply posted to
            // the main thread is delivered.
            for (int i = 0; i < 100 && reply[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            System.clearProperty("uas.host");
            server.stop(0);
        }
        // Either parameter order is accepted; the space arrives as '+'.
        assertTrue(reply[0].getString("query").matches("(authCode=t\\+1&productCode=u1|productCode=u1&authCode=t\\+1)"));
    }

    @Test
    public void aUserInfoRequestThatFailsIsReportedWithItsError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        System.setProperty("uas.host", "127.0.0.1:" + server.getAddress().getPort()); // no such path: 404
        Exception[] failed = new Exception[1];
        try {
            XLibMgr.Ins.SendHttp(new UserVo("u1", "t1"), new IHttpResp() {
                public void afterSuccess(JSONObject result) { }
                public void afterFailed(String err, Exception e) { failed[0] = e; }
            });
            for (int i = 0; i < 100 && failed[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            System.clearProperty("uas.host");
            server.stop(0);
        }
        // The 404 must reach afterFailed as a FileNotFoundException.
        assertTrue(failed[0] instanceof FileNotFoundException);
    }

    /** Starts of PushService with the flag they carry, after a TIME_TICK at the given local hour. */
    private String tickAt(int hour) {
        TimeZone zone = TimeZone.getDefault();
        // The offset that makes local time read the given hour, kept in -12..11. At 03 UTC, hour
        // 18 gives floorMod(18 - 3 + 12, 24) - 12 = 3 - 12 = -9, and 03 minus 9 hours reads 18.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
        try {
            // The tick is delivered while the zone is shifted; the finally restores the real zone
            // even if a receiver throws.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TimeZone.setDefault(zone);
        }
        // Peeked, not taken, before settle, because settle takes the next started service and
        // starts it.
        Intent started = shadowOf(app).peekNextStartedService();
        s.settle();
        // The flag extra reads 0 when absent.
        return started == null ? "none" : started.getComponent().getShortClassName() + " " + started.getIntExtra(PushService.FLAG_INTENT, 0);
    }

    @Test
    public void bootStartsPushServiceWhichTheNoonAndEveningTicksStartWithTheirFlags() throws Exception {
        // Before boot, a noon tick starts nothing.
        assertEquals("none", tickAt(12));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Boot starts PushService at once.
        assertEquals(PushService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        s.settle();
        assertEquals("com.melvirex.PushService " + PushService.FLAG_VIT_GET12_FETCH, tickAt(12));
        // After boot, the noon and evening ticks start it with their flags, and 16:00 starts
        // nothing.
        assertEquals("none", tickAt(16));
        assertEquals("com.melvirex.PushService " + PushService.FLAG_VIT_GET18_FETCH, tickAt(18));
    }
}
