/*
 * Base for a channel SDK adapter. Subclasses implement Login, Logout, Pay and Exit, and report
 * outcomes through these helpers, which build the payloads and pass them to the bridge in
 * XLibMgr.Ins.call. A subclass must set activity before GetJson runs, because the MAC lookup uses
 * it as the context.
 */
package com.ralvoro.hjx.sdk;

import android.app.Activity;

import com.ralvoro.hjx.sys.Util;
import com.ralvoro.hjx.sys.XLibMgr;
import com.ralvoro.hjx.vo.ChannelVo;
import com.ralvoro.hjx.vo.UserVo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSdkHelp {
	protected Activity activity;

	public void OnLoginSuccess(UserVo result) {
		JSONObject data = GetJson(result);
		XLibMgr.Ins.call.OnLoginSuccess(data.toString());
	}

	/**
	 * A JSONException is only logged, so the failure payload may lack fields but is still sent.
	 */
	public void OnLoginFailed(String err, String param) {
		JSONObject data = new JSONObject();
		try {
			data.put("reason", err);
			data.put("param", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XLibMgr.Ins.call.OnLoginFailed(data.toString());
	}

	public void OnLogout(String msg) {
		XLibMgr.Ins.call.OnLogout(msg);
	}

	public void OnGameExit() {
		XLibMgr.Ins.call.OnGameExit();
	}

	public JSONObject GetJson(UserVo result) {
		JSONObject data = new JSONObject();
		try {
			data.put("userid", result.userID);
			data.put("token", result.token);
			data.put("mac", Util.getWifiMac(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public void OnPaySuccess(String msg) {
		XLibMgr.Ins.call.OnPaySuccess(msg);
	}

	public void OnPayFail(String msg) {
		XLibMgr.Ins.call.OnPayFailed(msg);
	}

	public abstract void Login(String param);

	public abstract void Logout(String param);

	public abstract void Pay(String param);

	public abstract void Exit();

	public ChannelVo channelVo;

}
