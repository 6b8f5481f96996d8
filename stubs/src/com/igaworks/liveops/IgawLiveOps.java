package com.igaworks.liveops;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.igaworks.IgawCommon;
import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;

/**
 * Stand-in for the IGAWorks LiveOps push and popup service (com.igaworks.liveops): no popup server
 * here, so it only keeps each call in memory through IgawCommon.keep and prints it.
 */
public class IgawLiveOps {

    public static LiveOpsPopupEventListener popupEventListener;

    public static void initialize(Activity activity) {
        IgawCommon.keep("LiveOps initialize");
    }

    /**
     * The listener is never called here; the SDK reports through it whether popup resources
     * arrived.
     */
    public static void requestPopupResource(Context context, LiveOpsPopupResourceEventListener listener) {
        IgawCommon.keep("LiveOps requestPopupResource");
    }

    public static void setNotificationIconStyle(Context context, String smallIcon, String largeIcon, int color) {
        IgawCommon.keep("LiveOps setNotificationIconStyle " + smallIcon + " " + color);
    }

    /**
     * Shows nothing and never calls the listener.
     */
    public static void showPopUp(Activity activity, String spaceKey, LiveOpsDeepLinkEventListener listener) {
        IgawCommon.keep("LiveOps showPopUp " + spaceKey);
    }

    public static void destroyPopup() {
        IgawCommon.keep("LiveOps destroyPopup");
    }

    public static void destroyAllPopups() {
        IgawCommon.keep("LiveOps destroyAllPopups");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        IgawCommon.keep("LiveOps onNewIntent " + intent.getData());
    }

    public static void resume(Activity activity) {
        IgawCommon.keep("LiveOps resume");
    }

    public static void setLiveOpsPopupEventListener(LiveOpsPopupEventListener listener) {
        popupEventListener = listener;
        IgawCommon.keep("LiveOps setLiveOpsPopupEventListener");
    }
}
