package com.norlavex.platform.payment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.usercenter.AGPAuthenticationActivity;
import com.ralritra.tkp.gp.Start;
import com.ralritra.tkp.gp.UnityPlayerActivity;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import passport.PassportServer;

/** Test helper: the game with the passport and its pay center on this machine, a logged-in player and the game's pay listener. */
final class PayRig {
    final Start s = new Start();
    /**
     * Field initializers run before the constructor body, so the port is known when the host
     * meta-data is set.
     */
    final int port = PassportServer.start(0);
    /** What the game's pay listener heard: "finish ORDER", "error", "cancel". */
    final List<String> results = new CopyOnWriteArrayList<>();

    /** Starts the passport and the game with the given meta-data (key, value pairs) and answers the permission screen. */
    PayRig(String... meta) throws Exception {
        s.meta("EGLS_PASSPORT_HOST", "127.0.0.1:" + port);
        // Meta-data comes in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // at the last key.
        for (int i = 0; i < meta.length; i += 2) {
            s.meta(meta[i], meta[i + 1]);
        }
        Start.reset();
        s.launch();
        s.step("tap btn_permission_ok");
        s.step("allow");
        // Gives the SDK a second after the permission answer before the game asks for login.
        s.waitFor(1);
        s.step("unity Login");
    }

    /** Plays as a guest. */
    PayRig guest() throws Exception {
        s.step("tap ib_index_guest_login");
        return until(() -> s.top() instanceof UnityPlayerActivity, 10);
    }

    /** Logs in with the Google account that the sign-in stand-in is given. */
    PayRig google() throws Exception {
        SignInActivity.setUser("ann@example.com", "Ann");
        s.step("tap ib_index_channel_google");
        return until(() -> s.top() instanceof UnityPlayerActivity, 10);
    }

    /** Registers a mobile account on the screens (the code as the passport's text message carries it) and logs in with it. */
    PayRig register() throws Exception {
        s.step("tap ib_index_channel_egls");
        s.step("tap btn_accountlogin_register");
        s.step("type et_newaccount_input_first 13800138000");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // tee returns the previous System.out, which the finally block restores even if no code
        // arrives.
        PrintStream out = Start.tee(text);
        try {
            s.step("tap asmstv_newaccount_get_verifycode");
            Matcher code = Pattern.compile("code is (\\d+)").matcher(text.toString());
            // On each poll the matcher is reset with the text captured so far. If no code arrives
            // in time, group(1) below throws IllegalStateException.
            until(() -> code.reset(text.toString()).find(), 5);
            s.step("type et_newaccount_input_second " + code.group(1));
        } finally {
            System.setOut(out);
        }
        s.step("type et_newaccount_input_third pass1234");
        s.step("tap btn_newaccount_confirm");
        return until(() -> s.top() instanceof UnityPlayerActivity, 10);
    }

    /** The game's pay call, as UnityPlayerActivity makes it: amount, product id, product name, the game's order. */
    PayRig pay(String amount, String productId, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the SDK takes one pay call in 1.5 s
        AGPManager.eglsPay(amount, productId, name, "B1*7", new AGPClientPayProcessListener() {
            public void onClientPayFinish(String eglsOrderId) { results.add("finish " + eglsOrderId); }
            public void onClientPayError() { results.add("error"); }
            public void onClientPayCancel() { results.add("cancel"); }
        });
        s.settle();
        if (s.top() instanceof AGPAuthenticationActivity) { // a CN account pays once its real name is checked
            s.step("type et_authentication_realname Ann");
            s.step("type et_authentication_number 11010119900307002X");
            s.step("tap btn_authentication_submit");
            until(() -> s.top() instanceof AGPChannelPayActivity, 5);
        }
        return this;
    }

    /** A billing stand-in's paid state, which only tests set (its setter is for tests in its package). */
    static <T> void paid(Class<?> standIn, Class<T> type, T value) {
        ReflectionHelpers.callStaticMethod(standIn, "setPaid", ReflectionHelpers.ClassParameter.from(type, value));
    }

    /** Lets the app run until the condition holds, at most the given seconds. */
    PayRig until(BooleanSupplier condition, double seconds) throws InterruptedException {
        // Unlike SdkStartTest's until, this one does not fail on timeout, so callers assert the
        // outcome themselves. The deadline is wall-clock time.
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            s.waitFor(0.1);
        }
        return this;
    }

    /** The player's orders as the passport records them (its queryPay answer): {id, date, amount, status} each. */
    List<String[]> records() {
        String reply;
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/queryPay?token=" + NativeManager.getLoginToken()).openStream()) {
            reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String[]> records = new ArrayList<>();
        // payRecords is URL-encoded, with one order per line and comma-separated fields. An empty
        // list still yields one record holding a single empty field.
        for (String line : URLDecoder.decode(reply.replaceAll("(?s).*payRecords=([^\\n]*).*", "$1"), StandardCharsets.UTF_8).split("\n")) {
            records.add(line.split(","));
        }
        return records;
    }

    /** The orders' amounts and states: "30 unpaid;150 paid". */
    String orders() {
        StringBuilder text = new StringBuilder();
        for (String[] record : records()) {
            // Fields 2 and 3 are amount and status, for example {id, date, "30", "unpaid"} gives
            // "30 unpaid".
            text.append(text.length() > 0 ? ";" : "").append(record[2]).append(' ').append(record[3]);
        }
        return text.toString();
    }
}
