/*
 * Gates Alipay payments on an app id read from the host app's meta-data and runs each payment off
 * the calling thread. checkState must be called first: it fills alipayAppId and sets the flag that
 * isReady reports. Both checkInstallation and requestPurchase skip their real work while that flag
 * is false. Payments run on the shared pool from AGSHelper, and their outcome reaches the caller
 * only through OnAliPayResultCallback.
 */
package com.norlavex.socialization.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;

import java.util.Map;

public class AliPayHelper
{
	
	private static AliPayHelper instance = null;
	private boolean checkState = false;
	private String alipayAppId = "";
	
	private AliPayHelper()
	{
		checkState = false;
		alipayAppId = "";
	}
	
	public static synchronized AliPayHelper getInstance()
	{
		if (instance == null)
			instance = new AliPayHelper();
		
		return instance;
	}
	
	/**
	 * Returns false without any package lookup while isReady is false. A missing Alipay package
	 * also yields false, since the lookup exception is caught.
	 */
	public boolean checkInstallation(Activity activity)
	{
		// The package lookup result is returned without being stored.
		boolean isInstalled = false;
		if (isReady())
		{
			try
			{
				isInstalled = activity.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0) != null;
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return isInstalled;
	}
	
	public void checkState(final Activity activity)
	{
		alipayAppId = AppUtil.getAppMeta(activity).getString("alipay_app_id", null);
		// A missing or empty alipay_app_id entry leaves the helper not ready, so later purchase
		// requests skip the payment.
		if (TextUtils.isEmpty(alipayAppId))
		{
			checkState = false;
			AGSTester.printDebug("[AliPayHelper - checkState():resultCode = " + AGSGlobal.AGS_RESULT_INIT_ALIPAY_WITHOUT_APPID + "]");
		}
		else
		{
			checkState = true;
			AGSTester.printDebug("[AliPayHelper - checkState():resultCode = " + AGSGlobal.AGS_RESULT_INIT_ALIPAY_SUCCESS + "]");
		}
	}
	
	public boolean isReady()
	{
		return checkState;
	}
	
	/**
	 * payV2 blocks until the payment flow ends, so it runs on the shared fixed pool; the callback
	 * is then invoked on that pool thread, not the caller's. When the helper is not ready, the
	 * callback gets "1" at once on the calling thread.
	 */
	public void requestPurchase(final Activity activity, final String orderInfo, final OnAliPayResultCallback callback)
	{
		if (isReady())
		{
			AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
			{
				@Override
				public void run()
				{
					PayTask alipay = new PayTask(activity);
					Map<String, String> result = alipay.payV2(orderInfo, true);
					AliPayResult aliPayResult = new AliPayResult(result);
					String status = aliPayResult.getResultStatus();
					if (callback != null)
						callback.onPayResult(status);
				}
			});
		}
		else if (callback != null)
			callback.onPayResult("1");
	}
	
	public static interface OnAliPayResultCallback
	{
		public void onPayResult(String resultState);
	}
	
}
