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

	public abstract void callNative(String act, String result);

	public abstract String Custom(String paramString);

	// #region 公共
	public void OnLoginSuccess(String paramString) {
		callNative("OnLoginSuccess", paramString);
	}

	public void OnLoginFailed(String paramString) {
		callNative("OnLoginFailed", paramString);
	}

	public void OnLogout(String paramString) {
		callNative("OnLogout", paramString);
	}

	public void OnPaySuccess(String paramString) {
		callNative("OnPaySuccess", paramString);
	}

	public void OnPayFailed(String paramString) {
		callNative("OnPayFailed", paramString);
	}

	public void OnGameExit() {
		callNative("OnGameExit", "");
	}

	public void OnCustom(String paramString) {
		callNative("OnCustom", paramString);
	}

	public void ShowButton() {

	}

	public void HiddeButton() {

	}
	// #endregion

	public void WifiChanged() {
		OnCustom("WifiChanged$" + String.valueOf(isWifiConnected()));
	}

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
