package com.igaworks.liveops.livepopup;

/**
 * Stand-in for the IGAWorks LiveOps popup deep link callback.
 */
public interface LiveOpsDeepLinkEventListener {

    void onReceiveDeeplinkData(String data);
}
