/*
 * Singleton that sends one payment to SdkActivity and turns its result into a submit callback on
 * AGSHelper. checkState must run first: it enables the helper only when the app metadata's
 * EGLS_PAY_CHANNEL equals the Gash entry of Constants.PayChannel, and otherwise requestPurchase
 * and onActivityResult return without doing anything. requestPurchase records the order id, and
 * onActivityResult hands that id back inside the success ContentValues.
 */
package com.norlavex.socialization.gash;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.AppUtil;
import com.gashpoint.gpclientsdk.SdkActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * *******************************************************************
 * @fileName: GashHelper
 * *******************************************************************
 */
public class GashHelper {
	/**
	 * A result counts as a payment outcome only when its request code equals REQUEST_CODE and its
	 * result code equals RESULT_CODE; any other pair is reported as a failure.
	 */
	public final static int 		REQUEST_CODE 					= 1;
	public final static int 		RESULT_CODE 					= 1;
	
	private static  GashHelper 		instance 						= null;
	
	/**
	 * Holds the order id of the latest requestPurchase. There is one slot, so only one pending
	 * order is tracked, and a new request replaces the previous id.
	 */
	private String					eglsOrderId						= null;
	private boolean 				checkState 						= false;
	
	/** Constructor */
	private GashHelper() {
		eglsOrderId = null;
		checkState = false;
	}
	
	/** Singleton pattern */
	public synchronized static GashHelper getInstance() {
		if (instance == null)
			instance = new GashHelper();
		
		return instance;
	}
	
	/** Check state */
	public void checkState(Activity activity) {
		// When the key is missing, the lookup falls back to 0, so the channel check then depends
		// on the Gash ordinal being 0.
		int payChannel = AppUtil.getAppMeta(activity).getInt("EGLS_PAY_CHANNEL", 0);
		if (payChannel != Constants.PayChannel.Gash.ordinal()) {
			checkState = false;
			AGSTester.printDebug("[GashHelper - checkState():resultCode = 2]");
			return;
		}
		
		checkState = true;
		
		AGSTester.printDebug("[GashHelper - checkState():resultCode = 0]");
	}
	
	/** Get ready state */
	public boolean isReady() {
		return checkState;
	}
	
    /**
     * ******************************************************************************************
     * Developer-SDK interface
     * ******************************************************************************************
     */
	/** Response to request purchasing */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (isReady() == false)
			return;
		
		// Any other request or result code skips this block and reaches the failure callback at
		// the end, so unrelated activity results also report SubmitFailed.
		if (requestCode == REQUEST_CODE && RESULT_CODE == resultCode) {
			String sdkResult = data.getStringExtra("SDKRESULT");
			AGSTester.printDebug("[GashHelper - onActivityResult():sdkResult = " + sdkResult + "]");
			
			try {
				JSONObject jSON = new JSONObject(sdkResult);
				String gashOrderStatus = jSON.optString("PAY_STATUS", "");
				String gashErrorCode = jSON.optString("PAY_RCODE", "");
				
				// Both fields must match for success, and optString turns a missing field into "",
				// which fails. Example: PAY_STATUS "S" with PAY_RCODE "0000" succeeds, while "S"
				// with "0001" fails.
				if (!"S".equals(gashOrderStatus) || !"0000".equals(gashErrorCode)) {
					if (AGSHelper.onAGSDataSubmitCallback != null)
						AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
				} else {
					if (AGSHelper.onAGSDataSubmitCallback != null) {
						ContentValues cv = new ContentValues();
						cv.put("eglsOrderId", eglsOrderId);
	                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), cv);
	                }
				}
			} catch (JSONException e) {
				// A result string that cannot be parsed as JSON is reported as a failed submit.
				e.printStackTrace();
				if (AGSHelper.onAGSDataSubmitCallback != null)
					AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
			}
			
			return;
		}
		
		if (AGSHelper.onAGSDataSubmitCallback != null)
			AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
	}
	
	/** Request purchasing */
	public void requestPurchase(Activity activity, String orderId, String token) {
		if (isReady() == false)
			return;
		
		// The id is stored before the payment screen opens, so onActivityResult can return it on
		// success.
		eglsOrderId = orderId;
		
		Intent intent = new Intent(activity, SdkActivity.class);
        intent.putExtra("COID", orderId);
        intent.putExtra("TOKEN", token);
        activity.startActivityForResult(intent, REQUEST_CODE);
	}
	
}
