package com.norlavex.platform.components;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's Google advertising id; blocks, so it is called on a worker thread.
 */
public class AdIdHelper {

	private static AdIdHelper instance = null;

	private Context context;

	/**
	 * Only the application context is kept, so the singleton never holds an activity; the first
	 * caller's context is used for good.
	 */
	public static synchronized AdIdHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AdIdHelper(context.getApplicationContext());
		}
		return instance;
	}

	private AdIdHelper(Context context) {
		this.context = context;
	}

	public String getAdid() throws Exception {
		// Blocks on Google Play services, and any failure reaches the caller as an exception.
		return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
	}

}
