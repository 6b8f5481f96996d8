package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer 4.x SDK's attribution callback (com.appsflyer).
 */
public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
