/*
 * Activity that runs one Google Play in-app purchase and its consumption, then finishes with a
 * result code for its caller. It reads sku, orderId, appId and requestCode from its intent. It
 * runs IabHelper setup when needed and launches the purchase flow with the order id as the
 * developer payload. The purchase listener saves the purchase to the GooglePlay table through
 * IabDBManager, then checks the result, the payload and the sku before consuming. The consume
 * listener rewrites that row and returns the purchase details. isPurchasing and isConsumeFinished
 * together hold the Back key until consumption ends.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.socialization.components.AGSTester;
import com.norlavex.socialization.google.play.IabHelper.IabAsyncInProgressException;
import com.norlavex.socialization.google.play.IabHelper.OnIabSetupFinishedListener;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;

/**
 * *******************************************************************
 * @fileName: GooglePlayActivity
 * *******************************************************************
 */
public class GooglePlayActivity extends Activity {

    /**
     * These are the caller's result codes. 0 comes with purchase extras only after a successful
     * consume; 1 comes with no data on every failure path.
     */
    private static final int BILLING_RESULT_OK = 0;
    private static final int BILLING_RESULT_ERROR = 1;

    private String appId = null;
    private String currentSku = null;
    private String currentOrderId = null;

    private Activity me = null;
    /**
     * Stays -1 when the intent has no requestCode. The purchase flow is launched straight away
     * only when the value is above -1 and setup is already done.
     */
    private int currentRequestCode = -1;

    /**
     * Set only once a purchase has passed all checks and consumption starts; it decides whether
     * Back is intercepted.
     */
    private boolean isPurchasing = false;

    /**
     * Set on the end paths so that a Back press during a purchase can finish the activity instead
     * of only showing a toast.
     */
    private boolean isConsumeFinished = false;

    /**
     * Milliseconds since the epoch, kept as a string. It is set when the purchase returns and set
     * again at consume time, and the consume value is the one returned.
     */
    private String purchaseTime = "";

    private void initData() {
        me = this;
        Intent intent = this.getIntent();
        currentSku = intent.getStringExtra("sku");
        currentOrderId = intent.getStringExtra("orderId");
        appId = intent.getStringExtra("appId");
        currentRequestCode = intent.getIntExtra("requestCode", -1);
    }

    // Verifies the developer payload of a purchase.
    private boolean verifyDeveloperPayload(Purchase p) {

        String responsePayload = p.getDeveloperPayload();

        AGSTester.printDebug("GooglePlayActivity -> verifyDeveloperPayload():responsePayload = " + responsePayload);
        AGSTester.printDebug("GooglePlayActivity -> verifyDeveloperPayload():currentOrderId = " + currentOrderId);

        // The payload must equal the order id sent as developer payload at launch. Example:
        // launching with orderId "A1" passes only if the payload is "A1"; a null payload fails.
        if (responsePayload != null && responsePayload.equals(currentOrderId))
            return true;
        else
            return false;
    }

    // Dispatches onActivityResult() to the IabHelper.
    @Override
    protected void onActivityResult(final int requestCode, final int responseCode, final Intent data) {
        AGSTester.printDebug("[GooglePlayActivity - onActivityResult()]");

        // IabHelper takes the results of its own purchase flow, and any result it does not handle
        // goes to the default Activity handling.
        if (!GooglePlayHelper.getInstance().getIabHelper().handleActivityResult(requestCode, responseCode, data)) {
            super.onActivityResult(requestCode, responseCode, data);
        }
    }

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        // Begin purchase
        if (currentRequestCode > -1 && GooglePlayHelper.getInstance().getIabHelper().getSetupDone()) {
            try {
                GooglePlayHelper.getInstance().getIabHelper().launchPurchaseFlow(this, currentSku, currentRequestCode, mPurchaseFinishedListener, currentOrderId);
            } catch (IabAsyncInProgressException e) {
                e.printStackTrace();

                // When another async operation is running, this only shows a toast; no result is
                // set and the activity is not finished here.
                LogUtil.toast(this, "BA001");
            }

        } else {
            // Begin Setup
            if (GooglePlayHelper.getInstance().getIabHelper() != null) {
                GooglePlayHelper.getInstance().getIabHelper().startSetup(new OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            // If setup fails, the activity ends with the error code and marks
                            // consumption finished.
                            setResult(BILLING_RESULT_ERROR);
                            isConsumeFinished = true;

                            LogUtil.toast(me, "BA002");

                            finish();
                        } else {
                            try {
                                GooglePlayHelper.getInstance().getIabHelper().launchPurchaseFlow(me, currentSku, currentRequestCode, mPurchaseFinishedListener, currentOrderId);
                            } catch (IabAsyncInProgressException e) {
                                e.printStackTrace();

                                LogUtil.toast(me, "BA001");
                            }
                        }
                    }
                });
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first Back event, not auto-repeats, is intercepted, and only while purchasing.
        // It shows a "submitting" toast until consumption finishes and then closes the activity.
        // Before the purchase is accepted, Back behaves as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (isPurchasing) {
                AGSTester.printDebug("[GooglePlayActivity - onKeyDown():isConsumeFinished = " + isConsumeFinished + "]");
                if (!isConsumeFinished) {
                    LogUtil.toast(this, "" + this.getString(ResUtil.getStringId(this, "egls_agg_submitting_data")));
                } else {
                    finish();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * *************************************************************************
     * Google Play interface
     * *************************************************************************
     */
    // Request purchasing
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // No purchase object means nothing was bought, so the activity ends with an error and
            // writes no database row.
            if (purchase == null) {
                setResult(BILLING_RESULT_ERROR);
                finish();
            } else {
                purchaseTime = "" + System.currentTimeMillis();
                AGSTester.printDebug("GooglePlayActivity -> onIabPurchaseFinished():time = " + purchaseTime);

                String signature = purchase.getSignature();
                String data = purchase.getOriginalJson();
                String orderId = purchase.getOrderId();
                String developerPayload = purchase.getDeveloperPayload();

                // Every returned purchase is written to the GooglePlay table before any check,
                // with the developer payload in extra_1. Each rejection path below deletes that
                // row by orderId.
                IabDBManager iabDBManager = new IabDBManager(me);
                ContentValues cv = new ContentValues();
                cv.put("appId", appId);
                cv.put("orderId", orderId);
                cv.put("signature", signature);
                cv.put("data", data);
                cv.put("purchaseTime", purchaseTime);
                cv.put("extra_1", developerPayload);
                iabDBManager.tableReplace("GooglePlay", null, cv);
                iabDBManager.closeDB();

                // The checks run in this order: the IabResult, then the payload, then whether the
                // sku equals the one requested.
                if (result.isFailure()) {
                    setResult(BILLING_RESULT_ERROR);
                    isConsumeFinished = true;

                    IabDBManager dbManager = new IabDBManager(me);
                    dbManager.tableDelete("GooglePlay", "orderId=?", new String[] { orderId });

                    finish();

                } else if (!verifyDeveloperPayload(purchase)) {
                    setResult(BILLING_RESULT_ERROR);
                    isConsumeFinished = true;

                    LogUtil.toast(me, "BA004");

                    iabDBManager.tableDelete("GooglePlay", "orderId=?", new String[] { orderId });

                    finish();

                } else if (purchase != null && purchase.getSku().equals(currentSku)) {
                    isPurchasing = true;

                    try {
                        // Consumption runs asynchronously, and its outcome arrives in
                        // mConsumeFinishedListener.
                        GooglePlayHelper.getInstance().getIabHelper().consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabAsyncInProgressException e) {
                        e.printStackTrace();

                        LogUtil.toast(me, "BA005");
                    }
                } else {
                    // A purchase for a different sku is removed from the table and reported as an
                    // error.
                    iabDBManager.tableDelete("GooglePlay", "orderId=?", new String[] { orderId });

                    setResult(BILLING_RESULT_ERROR);
                    finish();
                }
            }
        }
    };

    // Request consuming
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // This timestamp replaces the purchase-time value, so the row and the returned extras
            // carry the consume time.
            purchaseTime = "" + System.currentTimeMillis();
            AGSTester.printDebug("GooglePlayActivity -> onConsumeFinished():time = " + purchaseTime);

            if (purchase == null) {
                setResult(BILLING_RESULT_ERROR);
                isConsumeFinished = true;

                LogUtil.toast(me, "BA006");
                finish();
            } else {
                // Only purchase state 0 moves on to the consume-result check; any other state ends
                // with an error.
                if (purchase.getPurchaseState() != 0) {
                    setResult(BILLING_RESULT_ERROR);
                    isConsumeFinished = true;

                    LogUtil.toast(me, "BA007");
                    finish();
                } else {
                    if (result.isSuccess()) {
                        try {
                            String signature = purchase.getSignature();
                            String data = purchase.getOriginalJson();
                            String orderId = purchase.getOrderId();
                            String developerPayload = purchase.getDeveloperPayload();

                            IabDBManager iabDBManager = new IabDBManager(me);
                            ContentValues cv = new ContentValues();
                            cv.put("appId", appId);
                            cv.put("orderId", orderId);
                            cv.put("signature", signature);
                            cv.put("data", data);
                            cv.put("purchaseTime", purchaseTime);
                            cv.put("extra_1", developerPayload);
                            // The row is replaced with the consume-time values and kept after
                            // success.
                            iabDBManager.tableReplace("GooglePlay", null, cv);
                            iabDBManager.closeDB();

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The caller reads these extras from the result intent together with
                            // BILLING_RESULT_OK.
                            bundle.putString("status", "success");
                            bundle.putString("orderId", orderId);
                            bundle.putString("signature", signature);
                            bundle.putString("data", data);
                            bundle.putString("purchaseTime", purchaseTime);
                            intent.putExtras(bundle);

                            /** Return data */
                            setResult(BILLING_RESULT_OK, intent);
                            isConsumeFinished = true;

                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();

                            setResult(BILLING_RESULT_ERROR);
                            isConsumeFinished = true;

                            LogUtil.toast(me, "BA008");
                            finish();
                        }

                    } else {
                        // When consumption fails, the row saved at purchase time is not deleted
                        // here.
                        setResult(BILLING_RESULT_ERROR);
                        isConsumeFinished = true;

                        LogUtil.toast(me, "BA009");
                        finish();
                    }
                }
            }
        }
    };
}
