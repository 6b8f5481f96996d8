package com.ralvoro.hjx.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvoro.hjx.sys.XLibMgr;

/**
 * Registered for CONNECTIVITY_ACTION by XLibMgr: tells the game of each change through
 * BaseCall.WifiChanged (OnCustom "WifiChanged$n").
 */
public class WifiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs on the main thread; XLibMgr.Ins must already be set when the first broadcast
		// arrives.
		XLibMgr.Ins.call.WifiChanged();
	}
}
