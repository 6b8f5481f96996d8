/*
 * Decides from the app's manifest meta-data whether AppsFlyer attribution runs, and if so starts
 * the SDK with a conversion listener and a dev key. checkState(Activity) must run first, because
 * it sets the ready flag that every later call checks. Until then, setCustomerUserId and
 * trackEvent do nothing, and they also stay inert on the cn and kr server types. The
 * install-conversion callback passes the media_source value to the native layer through
 * NativeManager.setADFrom.
 */
package com.norlavex.platform.appsflyer;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.AppUtil;

import java.util.Map;

public class AppsFlyerHelper {
    private static AppsFlyerHelper instance = null;

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized AppsFlyerHelper getInstance() {
        if (instance == null)
            instance = new AppsFlyerHelper();
        return instance;
    }

    /**
     * True only after checkState took the enabled branch; isReady returns it and every public
     * action is gated on it.
     */
    private boolean checkState = false;
    private AppsFlyerConversionListener mAppsFlyerConversionListener;

    private AppsFlyerHelper() {
    }

    public void checkState(Activity activity) {
        // A missing EGLS_SERVER_TYPE entry yields -1, which matches neither excluded ordinal, so a
        // manifest without it enables tracking.
        int serverType = AppUtil.getAppMeta(activity).getInt("EGLS_SERVER_TYPE", -1);
        if (serverType == Constants.ServerType.cn.ordinal() || serverType == Constants.ServerType.kr.ordinal()) {
            checkState = false;
            DebugLog.print("AppsFlyerHelper -> checkState():2");
        } else {
            checkState = true;
            AppsFlyerLib.getInstance().setDebugLog(false);
            // Built only once, so a repeated checkState call reuses the same listener object for
            // the new init.
            if (mAppsFlyerConversionListener == null) {
                mAppsFlyerConversionListener = new AppsFlyerConversionListener() {
                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                        if (conversionData != null) {
                            for (String key : conversionData.keySet()) {
                                DebugLog.print("AppsFlyerConversionListener -> onInstallConversionDataLoaded():key = " + key);
                                DebugLog.print("AppsFlyerConversionListener -> onInstallConversionDataLoaded():value = " + conversionData.get(key));
                                // Only media_source is forwarded to the native layer; every other
                                // key is just logged.
                                if (key.equals("media_source")) {
                                    NativeManager.setADFrom(conversionData.get(key));
                                }
                            }
                        }
                    }

                    @Override
                    public void onInstallConversionFailure(String error) {
                        DebugLog.print("AppsFlyerConversionListener -> onInstallConversionFailure():s = " + error);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                        if (attributionData != null) {
                            for (String key : attributionData.keySet()) {
                                DebugLog.print("AppsFlyerConversionListener -> onAppOpenAttribution():key = " + key);
                                DebugLog.print("AppsFlyerConversionListener -> onAppOpenAttribution():value =" + attributionData.get(key));
                            }
                        }
                    }

                    @Override
                    public void onAttributionFailure(String error) {
                        DebugLog.print("AppsFlyerConversionListener -> onAttributionFailure():s = " + error);
                    }
                };
            }

            String afDevKey = AppUtil.getAppMeta(activity).getString("CHANNEL_AF_DEV_KEY", null);

            // fall back to the default dev key when the manifest has none
            if (TextUtils.isEmpty(afDevKey)) {
                AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", mAppsFlyerConversionListener, activity.getApplicationContext());
            } else {
                AppsFlyerLib.getInstance().init(afDevKey, mAppsFlyerConversionListener, activity.getApplicationContext());
            }
            // Tracking starts on the Application, after init has registered the key and listener
            // with the shared SDK instance.
            AppsFlyerLib.getInstance().startTracking(activity.getApplication());

            AppsFlyerLib.getInstance().sendDeepLinkData(activity);

            DebugLog.print("AppsFlyerHelper -> checkState():0");
        }
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * Both lifecycle hooks only log while ready and make no SDK calls.
     */
    public void onPause() {
        if (isReady()) {
            DebugLog.print("AppsFlyerHelper ->onPause()");
        }
    }

    public void onResume() {
        if (isReady()) {
            DebugLog.print("AppsFlyerHelper -> onResume()");
        }
    }


    public void setCustomerUserId(String userId) {
        if (isReady()) {
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
        }
    }

    /**
     * Dropped silently when not ready, for example before checkState or on cn and kr servers.
     */
    public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValues) {
        if (isReady()) {
            AppsFlyerLib.getInstance().trackEvent(activity, eventName, eventValues);
        }
    }
}
