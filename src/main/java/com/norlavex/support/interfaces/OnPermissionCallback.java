/*
 * Three callbacks, each given the activity and the permission; onClosed also says whether a denial
 * is permanent.
 */
package com.norlavex.support.interfaces;

import android.app.Activity;

public interface OnPermissionCallback {

    void onActive(Activity activity, String permission);

    void onClosed(Activity activity, String permission, boolean deniedPermanently);

    void onContinue(Activity activity, String permission);

}
