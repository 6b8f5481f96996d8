/*
 * Static debug printer: printDebug logs at info level under a fixed tag, only after
 * setPrint(true).
 */
package com.norlavex.socialization.components;

import android.util.Log;

public class AGSTester
{
	
	private static final String	TAG			= "EGLS AGS SDK";
	
	private static boolean		isPrint		= false;
	
	public static void printDebug(String msg)
	{
		if (isPrint)
			Log.i(TAG, msg);
	}
	
	public static void setPrint(boolean state)
	{
		isPrint = state;
	}
	
}
