/*
 * Writes info-level log lines under one fixed tag, only while the static flag set by setEnable is
 * true.
 */
package com.norlavex.platform.utils;

import android.util.Log;

public class AGPDebugUtil
{
	
	private static final String TAG = "EGLS AGP SDK 4.3.29";
	
	public static boolean isEnable = false;
	
	public static void printInfo(String msg)
	{
		if (isEnable)
			Log.i(TAG, msg);
	}
	
	public static void setEnable(boolean state)
	{
		isEnable = state;
	}
	
}
