package com.igaworks.liveops.livepopup;

/**
 * Stand-in for the IGAWorks LiveOps popup-resource callback.
 */
public interface LiveOpsPopupResourceEventListener {

    void onReceiveResource(boolean isReceive);
}
