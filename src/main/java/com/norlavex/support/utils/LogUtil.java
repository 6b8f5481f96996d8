/*
 * Logging helpers: debug writes to logcat under one tag only when a property allows it, and toast
 * shows a toast on the activity's UI thread.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.util.Log;

import com.norlavex.support.base.Key;
import com.norlavex.support.components.EglsBase;

public class LogUtil {

    private static final String TAG = "EglsSupport";

    /**
     * 调试日志，egls.prop中打开Key.PROP_LOG_PRINT时输出
     */
    public static void debug(String msg) {
        // Boolean.parseBoolean is true only for "true" in any case, so any other value stays
        // silent; "" + msg prints null as the text null.
        if (EglsBase.sysPropData != null && Boolean.parseBoolean(EglsBase.sysPropData.get(Key.PROP_LOG_PRINT))) {
            Log.d(TAG, "" + msg);
        }
    }

    /**
     * Toast信息，在UI线程弹出
     */
    public static void toast(final Activity activity, final String text) {
        // Posting to the UI thread lets callers on any thread show a toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.toast(activity, text);
            }
        });
    }

}
