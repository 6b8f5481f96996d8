package com.norlavex.socialization;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import passport.PassportServer;

/** Test helper: the game activity, manifest meta-data, screen hand-over, callbacks and the passport's pay center. */
public final class AGSRig {
    /**
     * The port is static because the static ask() uses it.
     */
    private static int port;
    /**
     * The lists are synchronized since callbacks may add to them while the test reads.
     */
    public final List<String> submits = Collections.synchronizedList(new ArrayList<>());
    public final List<String> shares = Collections.synchronizedList(new ArrayList<>());
    public final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /** A fresh game activity, callbacks recorded as "code" / "code:eglsOrderId" and "type,code,msg". */
    public AGSRig() {
        AGSHelper.getInstance().setOnAGSDataSubmitCallback((code, cv) -> submits.add(cv == null ? "" + code : code + ":" + cv.getAsString("eglsOrderId")));
        AGSManager.setOnAGSShareCallback((type, code, msg) -> shares.add(type + "," + code + "," + msg));
        // Every share channel starts hidden.
        AGSManager.setVisibleShareChannel(false, false, false, false, false, false, false);
    }

    public static Bundle meta() {
        // The mutable package info lets meta-data change before initSDK reads it.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
    }

    /** Sets meta-data (key, value pairs; a null value removes the key), then starts AGS as the platform does. */
    public AGSRig init(Object... keyValues) {
        // Arguments come in pairs, and an odd count throws at the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value == null) meta().remove(key);
            else if (value instanceof Integer) meta().putInt(key, (Integer) value);
            else if (value instanceof Boolean) meta().putBoolean(key, (Boolean) value);
            else meta().putString(key, (String) value);
        }
        AGSManager.initSDK(game);
        return this;
    }

    /** Creates the screen that {@code from} started last; a finished screen's result goes back to {@code from}. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        // A screen started for result is preferred over a plain start.
        Intent intent = forResult != null ? forResult.intent : shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // Only a screen that finished during setup hands its result back, and one still open is
        // returned as it is.
        if (forResult != null && screen.isFinishing()) {
            shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return screen;
    }

    /** Hands a result to a screen as Android does (onActivityResult is protected). */
    public static void deliver(Activity screen, int requestCode, int resultCode, Intent data) throws Exception {
        // onActivityResult is protected, so it is called through reflection.
        java.lang.reflect.Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(screen, requestCode, resultCode, data);
    }

    /** Lets background work that should not answer run for half a second. */
    public static void settle() throws InterruptedException {
        // 50 times 10 ms, about half a second.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds (background threads post to it), at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 1000 times 10 ms, about 10 s. It returns even if the condition never holds, and the last
        // idle runs what was posted after the final check.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The passport with its pay center on this machine (AGSTools.getDefaultPassortPolicy's names resolve here in tests). */
    public static void passport() throws Exception {
        port = PassportServer.start(0);
        PassportServer.startPaycenter();
    }

    /** A guest's order at the passport for a store channel ("google", "myCard", "oneStore"): the order id, or MyCard's auth code. */
    public static String order(String channel, String productId) throws Exception {
        // Every call logs in with the same device, so order() and state() see the same guest.
        String token = ask("loginQuick?device=ags-test").get("token");
        // The amount is always 30.
        return ask(channel + "?token=" + token + "&productId=" + productId + "&amount=30").get("payResult");
    }

    /** The order's state at the passport ("unpaid", "paid"). */
    public static String state(String orderId) throws Exception {
        String records = ask("queryPay?token=" + ask("loginQuick?device=ags-test").get("token")).get("payRecords");
        // This takes the fourth comma-separated field from the order id on, in lower-case letters.
        // An id that is not found leaves the whole text unchanged, and the id is read as a regular
        // expression.
        return records.replaceAll("(?s).*" + orderId + ",[^,]*,[^,]*,([a-z]*).*", "$1");
    }

    private static Map<String, String> ask(String request) throws Exception {
        Map<String, String> reply = new HashMap<>();
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/" + request).openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                // Each line is split at its first '=' and the value is URL-decoded. A line without
                // '=' throws, and a repeated key keeps its last value.
                reply.put(line.substring(0, line.indexOf('=')), URLDecoder.decode(line.substring(line.indexOf('=') + 1), StandardCharsets.UTF_8));
            }
        }
        return reply;
    }
}
