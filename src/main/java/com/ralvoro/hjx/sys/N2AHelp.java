/*
 * Static entry points for the native side, each relayed to the SDK adapter or bridge held by
 * XLibMgr.Ins. Every call except Role needs InitProxy to have run first; before that the target is
 * a null reference.
 */
package com.ralvoro.hjx.sys;

public class N2AHelp {

	public static void Login(String param) {
		XLibMgr.Ins.sdkHelp.Login(param);
	}

	public static void Logout(String param) {
		XLibMgr.Ins.sdkHelp.Logout(param);
	}

	public static void Pay(String param) {
		XLibMgr.Ins.sdkHelp.Pay(param);
	}

	public static void Exit() {
		XLibMgr.Ins.sdkHelp.Exit();
	}

	public static String Custom(String param) {
		return XLibMgr.Ins.call.Custom(param);
	}

	public static String GetChannelId() {
		return XLibMgr.Ins.call.GetChannelId();
	}

	public static String GetSub() {
		return XLibMgr.Ins.call.GetSub();
	}

	public static void Role(String param) {
		XLibMgr.Ins.Role(param);
	}

	public static void ShowButton() {
		XLibMgr.Ins.call.ShowButton();
	}

	public static void HiddeButton() {
		XLibMgr.Ins.call.HiddeButton();
	}
}
