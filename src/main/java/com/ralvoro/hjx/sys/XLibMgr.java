/*
 * Process-wide singleton, reached through Ins, that holds the SDK adapter and native bridge
 * installed by InitProxy, the last parsed role and the connectivity receiver.
 */
package com.ralvoro.hjx.sys;

import android.app.Activity;
import android.content.IntentFilter;

import com.ralvoro.hjx.net.HttpClientHelp;
import com.ralvoro.hjx.net.IHttpResp;
import com.ralvoro.hjx.net.WifiReceiver;
import com.ralvoro.hjx.sdk.BaseCall;
import com.ralvoro.hjx.sdk.BaseSdkHelp;
import com.ralvoro.hjx.vo.RoleVo;
import com.ralvoro.hjx.vo.UserVo;

public class XLibMgr {
	public static XLibMgr Ins = new XLibMgr();
	public BaseSdkHelp sdkHelp;
	public BaseCall call;
	RoleVo roleVo;
	private WifiReceiver wifiReceiver;

	public void InitProxy(BaseCall call, BaseSdkHelp sdkHelp) {
		this.call = call;
		this.sdkHelp = sdkHelp;
	}

	public RoleVo getRoleData() {
		return roleVo;
	}

	/**
	 * Splits on ';' into role id, name, level, zone id and zone name, filling only the fields that
	 * are present. For example "r1;hero;30" sets the first three. Each call replaces the previous
	 * role.
	 */
	public void Role(String data) {
		roleVo = new RoleVo();
		String[] arr = data.split(";");
		int length = arr.length;
		if (length >= 1) {
			roleVo.setRoleId(arr[0]);
			if (length >= 2) {
				roleVo.setRoleName(arr[1]);
				if (length >= 3) {
					roleVo.setRoleLevel(arr[2]);
					if (length >= 4) {
						roleVo.setZoneId(arr[3]);
						if (length >= 5) {
							roleVo.setZoneName(arr[4]);
						}
					}
				}
			}
		}

	}

	public void SendHttp(UserVo user, IHttpResp resp) {
		new HttpClientHelp().SendHttp(user, resp);
	}

	public void startWifiReceiver(Activity activity) {
		IntentFilter filter;
		filter = new IntentFilter();
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		wifiReceiver = new WifiReceiver();
		activity.registerReceiver(wifiReceiver, filter);
	}

	/**
	 * Must follow startWifiReceiver on the same activity; unregistering a receiver that was never
	 * registered throws.
	 */
	public void stopWifiReceiver(Activity activity) {
		activity.unregisterReceiver(wifiReceiver);
	}
}
