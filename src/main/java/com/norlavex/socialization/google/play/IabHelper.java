/*
 * Drives in-app billing through Play's bound billing service. startSetup binds the service and
 * sets setupDone only once it reports inapp support, and every later operation checks that first.
 * launchPurchaseFlow, consumeAsync and queryInventoryAsync share one async slot in asyncOperation,
 * so a second operation throws until the first ends. A purchase holds the slot until
 * handleActivityResult receives the Play screen's result. Outcomes reach the listeners as
 * IabResult codes, and disposeWhenFinished unbinds the service, waiting for any running operation.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.norlavex.socialization.components.AGSTester;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * 功能：Google Play支付服务（In-app Billing v3）的封装：绑定服务、购买、消耗、查询已购商品，并以公钥验证订单签名
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The negative codes never come from the billing service; this helper sets them for local
	 * failures such as remote exceptions, bad data, missing tokens or cancel.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	
	private final Context context;
	/**
	 * Base64 X.509 public key used by verifyPurchase; if it is empty, every verification fails.
	 */
	private final String signatureBase64;
	private boolean debugLog = false;
	/**
	 * True only after the service answered 0 to isBillingSupported; dispose resets it.
	 */
	private boolean setupDone = false;
	/**
	 * Once set, startSetup throws, and pending async callbacks and late connections are ignored.
	 */
	private boolean disposed = false;
	/**
	 * Set by disposeWhenFinished while an operation runs, so that flagEndAsync disposes when the
	 * operation ends.
	 */
	private boolean disposeAfterAsync = false;
	// 正在进行的异步操作，null表示没有
	private String asyncOperation = null;
	
	/**
	 * Null until connected, and null again after a disconnect or dispose; checkSetupDone rejects
	 * operations while it is null.
	 */
	private IInAppBillingService service;
	private ServiceConnection serviceConn;
	
	/**
	 * Set only while a purchase screen is open; handleActivityResult matches incoming results
	 * against this code and listener.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;
	
	public IabHelper(Context ctx, String base64PublicKey)
	{
		context = ctx.getApplicationContext();
		signatureBase64 = base64PublicKey;
	}
	
	public void enableDebugLogging(boolean enable)
	{
		debugLog = enable;
	}
	
	public boolean getSetupDone()
	{
		return setupDone;
	}
	
	/**
	 * 绑定Play的支付服务；服务不可用或不支持inapp时以失败结果回调
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// A helper is set up at most once; after dispose a new IabHelper is needed.
		if (setupDone || disposed)
			throw new IllegalStateException("IAB helper is already set up or disposed.");
		
		// Unbinds a connection left by an earlier call whose setup never succeeded, so that only
		// one binding is live.
		if (serviceConn != null)
			context.unbindService(serviceConn);
		serviceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				service = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				// A connection arriving after dispose is ignored, and the listener is never
				// called.
				if (disposed)
					return;
				service = IInAppBillingService.Stub.asInterface(binder);
				// Starts as unavailable, so a null binder reports BILLING_UNAVAILABLE without a
				// remote call.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					if (service != null)
						response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// For example, a remote exception yields -1001, and setup stays false.
				setupDone = response == BILLING_RESPONSE_RESULT_OK;
				logDebug("setup finished: " + response);
				if (listener != null)
					listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing unavailable."));
			}
		};
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// A false return means nothing will ever connect, so the listener is told here. After a
		// successful bind, the result comes later from onServiceConnected.
		if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE) && listener != null)
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}
	
	/**
	 * 打开Play的购买界面，结果经handleActivityResult回到listener；extraData作为developerPayload随订单返回
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException
	{
		// Both checks throw before any state changes: IllegalStateException when not set up,
		// IabAsyncInProgressException when an operation is running.
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try
		{
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK)
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored before the screen starts, because the result arrives later through
				// handleActivityResult; the async slot stays taken until then.
				purchaseRequestCode = requestCode;
				purchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		}
		catch (IntentSender.SendIntentException e)
		{
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		catch (RemoteException e)
		{
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// On any failure the slot is freed at once, and the listener gets the result with a null
		// purchase.
		purchaseListener = null;
		flagEndAsync();
		if (listener != null)
			listener.onIabPurchaseFinished(result, null);
	}
	
	/**
	 * 处理购买界面的返回；不是本次购买的请求时返回false
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A different request code, or no purchase in flight, leaves the result to the caller and
		// returns false.
		if (requestCode != purchaseRequestCode || purchaseListener == null)
			return false;
		
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared and the slot freed before calling out, so the listener may start
		// another operation.
		purchaseListener = null;
		flagEndAsync();
		
		if (data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// RESULT_OK with code 0 is parsed and verified; RESULT_OK with any other code reports that
		// code; every other resultCode counts as a user cancel.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			try
			{
				Purchase purchase = new Purchase(purchaseData, dataSignature);
				// A failed signature still passes the parsed purchase to the listener, together
				// with the verification-failed code.
				if (!verifyPurchase(purchaseData, dataSignature))
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
				else
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			}
			catch (JSONException | NullPointerException e)
			{
				// Reached when the purchase data is null or is not valid JSON.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		else if (resultCode == Activity.RESULT_OK)
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		else
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		return true;
	}
	
	/**
	 * 在后台线程消耗订单，结果回到调用线程（需有Looper）
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException
	{
		checkSetupDone("consume");
		flagStartAsync("consume");
		final Handler handler = new Handler();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				IabResult result;
				try
				{
					// An empty token is rejected without calling the service.
					if (TextUtils.isEmpty(purchase.getToken()))
						result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
					else
					{
						int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
						result = new IabResult(response, "Consume of sku " + purchase.getSku());
					}
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				// The slot is freed on the worker thread before posting. A deferred dispose
				// therefore runs here, and the disposed check below then suppresses the callback.
				flagEndAsync();
				final IabResult consumeResult = result;
				if (!disposed && listener != null)
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onConsumeFinished(purchase, consumeResult);
						}
					});
			}
		}).start();
	}
	
	/**
	 * 在后台线程查询已购买（未消耗）的商品，只保留签名验证通过的订单；结果回到调用线程（需有Looper）
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
	{
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		final Handler handler = new Handler();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final Inventory inventory = new Inventory();
				// Starts as success; a later failure replaces it, while the inventory keeps any
				// purchases added before the failure.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try
				{
					Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = getResponseCode(owned);
					if (response != BILLING_RESPONSE_RESULT_OK)
						result = new IabResult(response, "Error refreshing inventory.");
					else
					{
						ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// Data and signature lists are paired by index, and entries failing
						// verification are skipped without failing the query. A missing data list
						// throws NullPointerException, which is reported as a bad response.
						for (int i = 0; i < dataList.size(); i++)
						{
							if (verifyPurchase(dataList.get(i), signatureList.get(i)))
								inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
						}
					}
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch (JSONException | NullPointerException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				flagEndAsync();
				final IabResult queryResult = result;
				if (!disposed && listener != null)
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onQueryInventoryFinished(queryResult, inventory);
						}
					});
			}
		}).start();
	}
	
	/**
	 * 解绑支付服务；有异步操作进行时在其结束后解绑
	 */
	public synchronized void disposeWhenFinished()
	{
		// With an operation running, this only sets the flag; flagEndAsync disposes when that
		// operation ends.
		if (asyncOperation != null)
			disposeAfterAsync = true;
		else
			dispose();
	}
	
	private synchronized void dispose()
	{
		// Afterwards startSetup throws, and a late purchase result is not matched because the
		// listener is cleared.
		if (serviceConn != null)
			context.unbindService(serviceConn);
		serviceConn = null;
		service = null;
		setupDone = false;
		disposed = true;
		purchaseListener = null;
	}
	
	private void checkSetupDone(String operation)
	{
		// The service is checked too, because onServiceDisconnected nulls it while setupDone stays
		// true.
		if (!setupDone || service == null)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}
	
	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException
	{
		// Only one operation may run at a time, and the message names the one already running.
		if (asyncOperation != null)
			throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
		asyncOperation = operation;
	}
	
	private synchronized void flagEndAsync()
	{
		// Also called from worker threads, and it is synchronized together with flagStartAsync and
		// dispose. A pending dispose runs here.
		asyncOperation = null;
		if (disposeAfterAsync)
			dispose();
	}
	
	private int getResponseCode(Bundle bundle)
	{
		// A missing bundle or RESPONSE_CODE counts as OK. Any Number gives its int value and any
		// other type gives IABHELPER_BAD_RESPONSE, so Long 7 gives 7 while the String "7" gives
		// -1002.
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		if (code == null)
			return BILLING_RESPONSE_RESULT_OK;
		return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
	}
	
	/**
	 * 以应用的公钥（Base64的X.509）验证订单数据的SHA1withRSA签名
	 */
	private boolean verifyPurchase(String signedData, String signature)
	{
		// Missing data, key or signature fails without attempting verification.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature))
			return false;
		try
		{
			// The key is decoded again on every call; any exception on the way is logged and
			// treated as a failed verification.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			logDebug("verifyPurchase: " + e);
			return false;
		}
	}
	
	private void logDebug(String msg)
	{
		// Output needs both enableDebugLogging(true) and AGSTester printing turned on.
		if (debugLog)
			AGSTester.printDebug("[IabHelper - " + msg + "]");
	}
	
	/**
	 * A checked exception, thrown by flagStartAsync when another operation holds the async slot.
	 */
	public static class IabAsyncInProgressException extends Exception
	{
		public IabAsyncInProgressException(String message)
		{
			super(message);
		}
	}
	
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}
	
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	
	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
	
	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}
}
