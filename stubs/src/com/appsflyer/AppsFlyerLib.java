package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer 4.x analytics SDK (com.appsflyer): keeps what it is given in memory
 * and prints it. A deep link the activity was opened with goes through the SDK's own
 * AppsFlyerLib$1 to the listener's onAppOpenAttribution.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** The conversion listener given to init (the SDK's own field name, used by AppsFlyerLib$1). */
    static AppsFlyerConversionListener ͺ;

    public static final List<String> calls = new ArrayList<>();
    public static final Map<String, String> stored = new HashMap<>();
    public static final List<Map<String, Object>> events = new ArrayList<>();

    private String devKey;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private static void keep(String call) {
        calls.add(call);
        System.out.println("AppsFlyer " + call);
    }

    public void setDebugLog(boolean debug) {
        keep("setDebugLog " + debug);
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        ͺ = listener;
        keep("init " + devKey);
    }

    /**
     * Only records the call; the real SDK starts reporting to AppsFlyer here.
     */
    public void startTracking(Application application) {
        keep("startTracking " + application.getPackageName() + " key " + devKey);
    }

    public void sendDeepLinkData(Activity activity) {
        Uri link = activity.getIntent() == null ? null : activity.getIntent().getData();
        keep("sendDeepLinkData " + link);
        if (link != null) {
            Map<String, String> data = new HashMap<>();
            data.put("link", link.toString());
            new AppsFlyerLib$1(this, new HashMap<String, String>(), new WeakReference<Context>(activity)).ˎ(data);
        }
    }

    public void setCustomerUserId(String userId) {
        customerUserId = userId;
        keep("setCustomerUserId " + userId);
    }

    /**
     * Events stay in memory here; the real SDK sends them to AppsFlyer.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> event = eventValues == null ? new HashMap<>() : new HashMap<>(eventValues);
        event.put("eventName", eventName);
        event.put("customerUserId", customerUserId);
        events.add(event);
        keep("trackEvent " + eventName + " " + eventValues);
    }

    // called by AppsFlyerLib$1: attribution data received
    static void access$3300(Map<String, String> attributes) {
        if (ͺ != null) {
            ͺ.onAppOpenAttribution(attributes);
        }
    }

    // called by AppsFlyerLib$1: keeps a value as the SDK's preferences would
    static void access$2900(Context context, String key, String value) {
        stored.put(key, value);
        keep("store " + key + " = " + value);
    }
}
