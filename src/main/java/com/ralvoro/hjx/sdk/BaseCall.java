/*
 * Base for the bridge that passes SDK events to the native game side. Every event method goes
 * through callNative with an event name and a string payload, and subclasses supply that transport
 * and the Custom handler. It also reports the network type as a custom event, reads channel
 * metadata through Util, and hands role data to XLibMgr.
 */
package com.ralvoro.hjx.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvoro.hjx.sys.Util;
import com.ralvoro.hjx.sys.XLibMgr;

public abstract class BaseCall {
	protected Activity activity;

	public BaseCall(Activity gameActivity) {
		activity = gameActivity;
	}

	public abstract void callNative(String method, String data);

	public abstract String Custom(String arg);

	// #region 公共
	public void OnLoginSuccess(String data) {
		callNative("OnLoginSuccess", data);
	}

	public void OnLoginFailed(String data) {
		callNative("OnLoginFailed", data);
	}

	public void OnLogout(String data) {
		callNative("OnLogout", data);
	}

	public void OnPaySuccess(String data) {
		callNative("OnPaySuccess", data);
	}

	public void OnPayFailed(String data) {
		callNative("OnPayFailed", data);
	}

	public void OnGameExit() {
		callNative("OnGameExit", "");
	}

	public void OnCustom(String data) {
		callNative("OnCustom", data);
	}

	public void ShowButton() {

	}

	public void HiddeButton() {

	}
	// #endregion

	public void WifiChanged() {
		OnCustom("WifiChanged$" + String.valueOf(isWifiConnected()));
	}

	/**
	 * Returns 0 when no network is connected, 1 for connected Wi-Fi and 2 for any other connected
	 * type, so WifiChanged sends a payload such as WifiChanged$1.
	 */
	int isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
			if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
				return 2;
			}
			return 1;
		} else {
			return 0;
		}
	}

	public String GetChannelId() {
		return Util.GetChannelId(activity);
	}

	public String GetSub() {
		return Util.GetSub(activity);
	}

	public void Role(String data) {
		XLibMgr.Ins.Role(data);
	}
}
