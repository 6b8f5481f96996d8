package com.norlavex.socialization;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Test helper: the game activity, manifest meta-data, screen hand-over, callbacks and a loopback passport. */
public final class AGSRig {
    public final List<String> submits = Collections.synchronizedList(new ArrayList<>());
    public final List<String> shares = Collections.synchronizedList(new ArrayList<>());
    public final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /** A fresh game activity, callbacks recorded as "code" / "code:eglsOrderId" and "type,code,msg". */
    public AGSRig() {
        AGSHelper.getInstance().setOnAGSDataSubmitCallback((code, cv) -> submits.add(cv == null ? "" + code : code + ":" + cv.getAsString("eglsOrderId")));
        AGSManager.setOnAGSShareCallback((type, code, msg) -> shares.add(type + "," + code + "," + msg));
        AGSManager.setVisibleShareChannel(false, false, false, false, false, false, false);
    }

    public static Bundle meta() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
    }

    /** Sets meta-data (key, value pairs; a null value removes the key), then starts AGS as the platform does. */
    public AGSRig init(Object... keyValues) {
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
        Intent intent = forResult != null ? forResult.intent : shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        if (forResult != null && screen.isFinishing()) {
            shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return screen;
    }

    /** Hands a result to a screen as Android does (onActivityResult is protected). */
    public static void deliver(Activity screen, int requestCode, int resultCode, Intent data) throws Exception {
        java.lang.reflect.Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(screen, requestCode, resultCode, data);
    }

    /** Lets background work that should not answer run for half a second. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds (background threads post to it), at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The passport's notify paths (and WeChat's web API) on this machine: their names resolve to 127.0.0.1
     * through the test hosts file (surefire argLine), http on port 80, https on 443 with the test certificate.
     * Each request is recorded as "path?query body"; the answer is replies' entry for the path, else {@code reply}.
     */
    public static final class Passport implements AutoCloseable {
        public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        public final java.util.Map<String, String> replies = new java.util.concurrent.ConcurrentHashMap<>();
        public volatile String reply = "success";
        private final HttpServer http;
        private final HttpsServer https;

        public Passport() throws Exception {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = AGSRig.class.getResourceAsStream("/passport.p12")) {
                keys.load(in, "passport".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "passport".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            http = bind(HttpServer.create(), 80);
            https = bind(HttpsServer.create(), 443);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", exchange -> {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    requests.add(exchange.getRequestURI() + " " + body);
                    byte[] answer = replies.getOrDefault(exchange.getRequestURI().getPath(), reply).getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, answer.length);
                    exchange.getResponseBody().write(answer);
                    exchange.close();
                });
                server.start();
            }
        }

        /** Other work on this machine may hold the port for a moment: try for a few seconds. */
        private static <S extends HttpServer> S bind(S server, int port) throws Exception {
            for (int i = 0; ; i++) {
                try {
                    server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                    return server;
                } catch (BindException e) {
                    if (i == 50) throw e;
                    Thread.sleep(100);
                }
            }
        }

        @Override
        public void close() {
            http.stop(0);
            https.stop(0);
        }
    }
}
