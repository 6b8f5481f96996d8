/*
 * Callback that merges received attribution data into the shared map, saves it as JSON under
 * "deeplinkAttribution" while the context is alive, and passes it on.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements p.a {

    private AppsFlyerLib appsFlyer;
    private Map attributes;
    private WeakReference contextRef;

    AppsFlyerLib$1(AppsFlyerLib appsFlyer, Map attributes, WeakReference contextRef) {
        this.appsFlyer = appsFlyer;
        this.attributes = attributes;
        this.contextRef = contextRef;
    }

    // merges the received attribution data, stores it and passes it on
    @Override
    public final void ˎ(Map<String, String> map) {
        for (String str : map.keySet()) {
            this.attributes.put(str, map.get(str));
        }
        saveDeeplinkAttribution(this.attributes);
        AppsFlyerLib.access$3300(this.attributes);
    }

    // stores the collected data and reports the attribution failure
    @Override
    public final void ˋ(String str) {
        if (AppsFlyerLib.ͺ != null) {
            saveDeeplinkAttribution(this.attributes);
            AppsFlyerLib.ͺ.onAttributionFailure(str);
        }
    }

    private void saveDeeplinkAttribution(Map<String, String> map) {
        if (this.contextRef.get() != null) {
            String json = new JSONObject(map).toString();
            AppsFlyerLib.access$2900((Context) this.contextRef.get(),
                    "deeplinkAttribution",
                    json);
        }
    }
}
