/*
 * Static logger whose methods write under one fixed tag only after setEnabled(true). It is off by
 * default: log and debug use debug level, print uses verbose and info uses info.
 */
package com.norlavex.platform.components;

import android.util.Log;

/**
 * The platform's debug log, switched on with the debug mode like AGPDebugUtil.
 */
public class DebugLog {

	private static final String TAG = "EGLS AGP SDK";

	private static boolean isEnabled = false;

	public static void log(String msg) {
		if (isEnabled)
			Log.d(TAG, msg);
	}

	public static void print(String msg) {
		if (isEnabled)
			Log.v(TAG, msg);
	}

	public static void info(String msg) {
		if (isEnabled)
			Log.i(TAG, msg);
	}

	public static void debug(String msg) {
		if (isEnabled)
			Log.d(TAG, msg);
	}

	public static void setEnabled(boolean state) {
		isEnabled = state;
	}

}
