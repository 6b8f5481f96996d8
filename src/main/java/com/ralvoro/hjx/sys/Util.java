/*
 * Static helpers that read device, network and package data from Android system services and the
 * app manifest, plus a toast helper that posts to the UI thread. The metadata and package lookups
 * swallow lookup errors and return fallback strings instead of throwing.
 */
package com.ralvoro.hjx.sys;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ralvoro.hjx.vo.PhoneVo;

public class Util {

	/**
	 * 判断当前网络是否可用
	 * 
	 * @param context
	 *            上下文
	 * @return 网络是否已连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
			return false;
		}
		return true;
	}

	/**
	 * ua joins brand, model and OS release with commas. The telephony reads need the phone-state
	 * permission.
	 */
	public static PhoneVo getPhoneInfo(Activity activity) {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneVo vo = new PhoneVo();
		vo.ua = Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
		vo.imei = telephonyManager.getDeviceId();
		vo.provider = telephonyManager.getSimOperator();
		vo.imsi = telephonyManager.getSubscriberId();
		return vo;
	}

	/**
	 * Any item other than versionCode yields versionName; if the lookup fails it returns an empty
	 * string.
	 */
	public static String getPackageInfo(String item, Context context) {
		String rs = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if (item.equals("versionCode")) {
				rs = String.valueOf(info.versionCode);
			} else {
				rs = info.versionName;
			}
		} catch (Exception e) {

		}
		return rs;
	}

	public static String GetVersionCode(Context context) {
		return getPackageInfo("versionCode", context);
	}

	public static String GetVersionName(Context context) {
		return getPackageInfo("versionName", context);
	}

	/**
	 * Values are turned into strings, so an integer meta value of 12 becomes "12". A missing key,
	 * absent metadata or an empty value all give "0", so callers never get an empty channel or sub
	 * id.
	 */
	public static String getApplicationMeta(String name, Context context) {
		String st = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null && appInfo.metaData.get(name) != null) {
				st = "" + appInfo.metaData.get(name);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		if (st.length() == 0) {
			st = "0";
		}
		return st;
	}

	public static String GetChannelId(Context context) {
		return getApplicationMeta("channelID", context);
	}

	public static String GetSub(Context context) {
		return getApplicationMeta("sub", context);
	}

	/**
	 * Posts the toast to the UI thread, so it can be called from background threads such as
	 * AsyncTask work.
	 */
	public static void Log(final String msg, final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Returns an empty string instead of null when no MAC address is reported, which keeps the
	 * login JSON field a string.
	 */
	public static String getWifiMac(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		String rs = info.getMacAddress();
		if (rs == null) {
			rs = "";
		}
		return rs;
	}

}
