/*
 * Forwards the generic SDK calls to the Unity activity: login, logout and pay go straight to
 * UnityPlayerActivity, while exit shows the platform's exit dialog on the UI thread.
 */
package com.app;

import android.app.Activity;

import com.norlavex.platform.components.AGPManager;
import com.ralritra.tkp.gp.UnityPlayerActivity;
import com.ralvoro.hjx.sdk.BaseSdkHelp;
import com.ralvoro.hjx.sys.Util;

public class AppSdkHelp extends BaseSdkHelp {

    UnityPlayerActivity unityActivity;

    /**
     * The activity is cast here, so it must be a UnityPlayerActivity; any other activity throws
     * ClassCastException when this is constructed.
     */
    public AppSdkHelp(Activity act) { activity = act; unityActivity=(UnityPlayerActivity)act;}

    @Override
    public void Login(String arg) {
        unityActivity.SdkLogin();
    }

    @Override
    public void Logout(String arg) {
        unityActivity.SdkLogout();
    }

    /**
     * The platform's exit dialog; a confirmed exit reaches Unity as OnGameExit.
     */
    @Override
    public void Exit() {
        activity.runOnUiThread(() -> AGPManager.eglsExit(exit -> {
            if (exit) OnGameExit();
        }));
    }

    @Override
    public void Pay(String arg) {unityActivity.SdkPay(arg); }

    public void Log(String msg){
        Util.Log(msg,activity);
    }

}
