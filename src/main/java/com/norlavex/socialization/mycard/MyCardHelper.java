/*
 * Runs a MyCard payment and reports each paid order to the game server, keeping the order in a
 * local Mycard table until the server answers. checkState must succeed first, since it sets the
 * notify URL and readiness. requestPurchase stores the auth code and opens the payment screen, and
 * onActivityResult turns a paid result into an order row keyed by that code. sendOrderNotify saves
 * the row, then sends a GET on AGSHelper's executor and reports through the data submit callback.
 * A failed send calls checkUnFinishedPurchase, which resends stored rows one at a time, with at
 * most one pass running.
 */
package com.norlavex.socialization.mycard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.socialization.components.AGSTools;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * MyCard helper class, encapsulates payment API.
 *
 */
public class MyCardHelper {
    /** MyCard payment request code. */
    public static final int REQUEST_CODE = 9999;
    /** MyCard payment result code. */
    public static final int RESULT_CODE	 = -1;

    /** Static instance. */
    private static MyCardHelper instance = null;
    /** Check result. */
    private boolean checkState = false;
    /** A resend of the stored orders is running. */
    private final AtomicBoolean isCheckingInDB = new AtomicBoolean(false);
    /** Order notify URL. */
    private String notifyUrl;
    /** Purchase auth code. */
    private String authCode;

    /** Private construction method. */
    private MyCardHelper() {
    }

    /**
     * Get instance.
     *
     * @return MyCard helper instance.
     */
    public static synchronized MyCardHelper getInstance() {
        // synchronized keeps two threads from each creating an instance on first use.
        if (instance == null)
            instance = new MyCardHelper();

        return instance;
    }

    /**
     * Creates the send to server parameters string and return it.
     *
     * @param values
     *            EGLS parameters for server verify.
     *
     * @return Send to server parameters string.
     */
    private String getUrlParamString(ContentValues values) {
        // Builds the query string from only authCode and facTradeSeq, URL-encoded as UTF-8; no
        // other order column is sent. For example, authCode "a b" and facTradeSeq "42" give
        // authCode=a+b&facTradeSeq=42.
        StringBuffer params = new StringBuffer();

        // Null or empty values give an empty string, so the request URL then ends with a bare '?'.
        if (null != values && values.size() > 0) {
            try {
                // If authCode is absent, values.get returns null and toString throws before
                // anything is appended, which leaves an empty string. If only facTradeSeq is
                // absent, the result keeps the trailing "authCode=...&".
                params.append("authCode=" + URLEncoder.encode(values.get("authCode").toString(), "utf-8") + "&");
                params.append("facTradeSeq=" + URLEncoder.encode(values.get("facTradeSeq").toString(), "utf-8"));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return params.toString();
    }

    /**
     * Order notify.
     *
     * @param activity
     *            Activity this time to operation.
     * @param values
     *            Order info.
     * @param whereClause
     *            whereClause field.
     * @param whereArgs
     *            whereArgs value.
     */
    private void sendOrderNotify(final Activity activity, final ContentValues values, final String whereClause, final String whereArgs) {
        // The order is written to the Mycard table before any network call, so
        // checkUnFinishedPurchase can still find it if the send fails or the app stops. A database
        // error here is only printed, and the send still goes ahead.
        try {
            MyCardDBManager dbManager = new MyCardDBManager(activity);
            dbManager.tableReplace("Mycard", null, values);
            dbManager.closeDB();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Notify server...
        AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // The Runnable runs on AGSHelper's fixed executor, so the caller returns at once.
                // Every outcome arrives only through the callback, on that pool's thread.
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                StringBuffer params = new StringBuffer(getUrlParamString(values));
                StringBuffer responseResult = new StringBuffer();

                try {
                    connection = (HttpURLConnection) new URL(notifyUrl + "?" + params).openConnection();
                    connection.setRequestMethod("GET");
                    // Connect and read each wait at most 10000 ms, that is 10 seconds. A timeout
                    // throws into the catch below, which counts as a retry case.
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(10000);

                    // Only HTTP 200 counts as an answer. The body lines are joined without
                    // separators before the compare.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line = "";
                        while ((line = reader.readLine()) != null)
                            responseResult.append(line);

                        AGSTester.printDebug("[MyCardHelper - sendOrderNotify():responseResult = " + responseResult + "]");

                        // The body must be exactly "success". Any other text in a 200 reply is
                        // treated as a final failure.
                        if (responseResult.toString().equals("success")) {
                            // The stored row is deleted only when a key column and value are
                            // given. Both callers pass "authCode" and its value.
                            if (null != activity && whereClause != null && whereArgs != null) {
                                MyCardDBManager dbManager = new MyCardDBManager(activity);
                                dbManager.tableDelete("Mycard", whereClause + "=?", new String[] { whereArgs });
                                dbManager.closeDB();
                            }

                            if (AGSHelper.onAGSDataSubmitCallback != null) {
                                ContentValues result = new ContentValues();
                                // The reported order id comes from preferences: it is the
                                // facTradeSeq last saved by onActivityResult, not this row's
                                // value, and it defaults to an empty string.
                                result.put("eglsOrderId", FileUtil.getSPString(activity, "eglsOrderId", ""));
                                AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), result);
                            }
                        }
                        else {
                            // A 200 reply other than "success" also deletes the row, so that order
                            // is not resent.
                            if (null != activity && whereClause != null && whereArgs != null) {
                                MyCardDBManager dbManager = new MyCardDBManager(activity);
                                dbManager.tableDelete("Mycard", whereClause + "=?", new String[] { whereArgs });
                                dbManager.closeDB();
                            }

                            if (AGSHelper.onAGSDataSubmitCallback != null)
                                AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
                        }
                    }
                    else {
                        // A non-200 status reports SubmitAgain, keeps the row, and then asks
                        // checkUnFinishedPurchase to resend the stored orders.
                        if (AGSHelper.onAGSDataSubmitCallback != null)
                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);

                        checkUnFinishedPurchase(activity);
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();

                    // Network and I/O errors, including timeouts, take the same retry path as a
                    // non-200 status.
                    if (AGSHelper.onAGSDataSubmitCallback != null)
                        AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);

                    checkUnFinishedPurchase(activity);
                }
                finally {
                    // The connection and the reader are released on every path.
                    if (connection != null)
                        connection.disconnect();

                    if (reader != null) {
                        try {
                            reader.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Check MyCard state.
     *
     * @param activity
     *            Activity this time to operation.
     */
    public void checkState(Activity activity) {
        // The channel key defaults to 0, so an absent key counts as MyCard only if MyCard is the
        // first PayChannel constant. resultCode 2 marks a different pay channel.
        int eglsPayChannel = AppUtil.getAppMeta(activity).getInt("EGLS_PAY_CHANNEL", 0);
        if (eglsPayChannel != Constants.PayChannel.MyCard.ordinal()) {
            checkState = false;
            AGSTester.printDebug("[MyCardHelper - checkState():resultCode = 2]");
        }
        else {
            // A missing server type defaults to -1, which leaves the helper not ready with
            // resultCode 4. The notify URL is built from the server type in either case.
            int serverType = AppUtil.getAppMeta(activity).getInt("EGLS_SERVER_TYPE", -1);
            notifyUrl = "http://" + AGSTools.getDefaultPassortPolicy(serverType) + "/paycenter/mycard/notify";
            if(serverType < 0) {
                checkState = false;
                AGSTester.printDebug("[MyCardHelper - checkState():resultCode = 4]");
            }
            else {
                checkState = true;
                AGSTester.printDebug("[MyCardHelper - checkState():resultCode = 0]");
            }
        }
    }

    /**
     * Checks has any unfinished Purchase.
     *
     * @param activity
     *            Activity this time to operation.
     */
    public void checkUnFinishedPurchase(final Activity activity) {
        if (isReady()) {
            AGSTester.printDebug("[MyCardHelper - checkUnFinishedPurchase()]");
            // A running resend goes through every stored row, so a notify that fails meanwhile starts no other.
            if (!isCheckingInDB.compareAndSet(false, true))
                return;

            // The whole resend runs on one executor thread, which stays busy for the full pass
            // because of the sleeps between rows.
            AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MyCardDBManager dbManager = new MyCardDBManager(activity);
                        Cursor cursor = dbManager.tableSelect("Mycard");

                        // An empty table makes moveToFirst return false, so the pass ends at once
                        // and finally clears the flag.
                        if (cursor != null && cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                // Each row is copied into ContentValues under the same column
                                // names onActivityResult writes, then resent keyed by its own
                                // authCode.
                                ContentValues values = new ContentValues();
                                String authCode = cursor.getString(cursor.getColumnIndex("authCode"));
                                values.put("authCode", authCode);
                                values.put("amount", cursor.getString(cursor.getColumnIndex("amount")));
                                values.put("myCardTradeNo", cursor.getString(cursor.getColumnIndex("myCardTradeNo")));
                                values.put("facTradeSeq", cursor.getString(cursor.getColumnIndex("facTradeSeq")));
                                values.put("currency", cursor.getString(cursor.getColumnIndex("currency")));
                                values.put("myCardType", cursor.getString(cursor.getColumnIndex("myCardType")));
                                values.put("promoCode", cursor.getString(cursor.getColumnIndex("promoCode")));
                                values.put("payResult", cursor.getString(cursor.getColumnIndex("payResult")));
                                values.put("paymentType", cursor.getString(cursor.getColumnIndex("paymentType")));
                                values.put("returnCode", cursor.getString(cursor.getColumnIndex("returnCode")));
                                values.put("returnMsg", cursor.getString(cursor.getColumnIndex("returnMsg")));
                                sendOrderNotify(activity, values, "authCode", authCode);

                                // 5m sleep
                                Thread.sleep(1000 * 60 * 5);
                                // The cursor moves on only after the 300000 ms (five-minute)
                                // sleep, which spaces the resends out; three stored rows keep the
                                // pass running for about fifteen minutes. An interrupt during the
                                // sleep ends the pass through the catch below.
                                cursor.moveToNext();
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        // Clearing the flag in finally means a finished or failed pass never
                        // blocks later resends.
                        isCheckingInDB.set(false);
                    }
                }
            });
        }
    }

    /**
     * Is MyCard ready.
     *
     * @return True is ready, otherwise false.
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * This method encapsulates MyCard payment result processing.
     * This method should be called in Activity.onActivityResult() in your Activity.
     *
     * @param activity
     *            Activity this time to operation.
     * @param requestCode
     *            Request code.
     * @param resultCode
     *            Result code.
     * @param intent
     *            Intent for transmit data.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Any call made while ready that is not a handled paid result ends by reporting
        // SubmitFailed below, and that includes a different request code.
        if (isReady()) {
            // RESULT_CODE -1 equals Activity.RESULT_OK.
            if (requestCode == REQUEST_CODE && RESULT_CODE == resultCode) {
                try {
                    JSONObject objResult = new JSONObject(intent.getStringExtra(Config.PaySDK_Result));
                    String returnCode = objResult.optString("returnCode");
                    String payResult = objResult.optString("payResult");

                    // Only returnCode "1" together with payResult "3" is treated as paid. Any
                    // other pair falls through to SubmitFailed.
                    if ("1".equals(returnCode) && "3".equals(payResult)) {
                        String facTradeSeq = objResult.optString("facTradeSeq");
                        if (facTradeSeq == null)
                            facTradeSeq = "facTradeSeq";
                        // facTradeSeq is saved under eglsOrderId so that sendOrderNotify can
                        // report it on success.
                        FileUtil.setSPString(activity, "eglsOrderId", facTradeSeq);

                        String amount = objResult.optString("amount");
                        if (amount == null)
                            amount = "amount";
                        // The SDK result key is myCardTradeNO, while the row column is
                        // myCardTradeNo.
                        String myCardTradeNo = objResult.optString("myCardTradeNO");
                        if (myCardTradeNo == null)
                            myCardTradeNo = "myCardTradeNo";
                        String currency = objResult.optString("currency");
                        if (currency == null)
                            currency = "currency";
                        String myCardType = objResult.optString("myCardType");
                        if (myCardType == null)
                            myCardType = "myCardType";
                        String promoCode = objResult.optString("promoCode");
                        if (promoCode == null)
                            promoCode = "promoCode";
                        payResult = objResult.optString("payResult");
                        if (payResult == null)
                            payResult = "payResult";
                        String paymentType = objResult.optString("paymentType");
                        if (paymentType == null)
                            paymentType = "paymentType";
                        returnCode = objResult.optString("returnCode");
                        if (returnCode == null)
                            returnCode = "returnCode";
                        String returnMsg = objResult.optString("returnMsg");
                        if (returnMsg == null)
                            returnMsg = "returnMsg";

                        try {
                            ContentValues values = new ContentValues();
                            // authCode is the field set by requestPurchase, so requestPurchase
                            // must have run in this process before the result arrives. It is also
                            // the key later used to delete the row.
                            values.put("authCode", authCode);
                            values.put("amount", amount);
                            values.put("myCardTradeNo", myCardTradeNo);
                            values.put("facTradeSeq", facTradeSeq);
                            values.put("currency", currency);
                            values.put("myCardType", myCardType);
                            values.put("promoCode", promoCode);
                            values.put("payResult", payResult);
                            values.put("paymentType", paymentType);
                            values.put("returnCode", returnCode);
                            values.put("returnMsg", returnMsg);
                            sendOrderNotify(activity, values, "authCode", authCode);

                            // Returning here skips the SubmitFailed report; the final outcome
                            // arrives later from sendOrderNotify.
                            return;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch (JSONException e) {
                    // Result JSON that cannot be parsed is printed and then reported as
                    // SubmitFailed.
                    e.printStackTrace();
                }
            }

            if (AGSHelper.onAGSDataSubmitCallback != null)
                AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
        }
    }

    /**
     * MyCard request Purchase.
     *
     * @param activity
     *            Activity this time to operation.
     * @param authCode
     *            MyCard transfer to AGS authCode.
     */
    public void requestPurchase(Activity activity, String authCode) {
        if (isReady()) {
            // EGLS_PAY_IS_SANDBOX defaults to false when absent, and the flag is passed to the SDK
            // along with the auth code.
            boolean isSandbox = AppUtil.getAppMeta(activity).getBoolean("EGLS_PAY_IS_SANDBOX", false);
            // Stored for onActivityResult, which builds the order row from it. A second request
            // made before the result arrives overwrites it.
            this.authCode = authCode;
            new MyCardSDK(activity).StartPayActivityForResult(isSandbox, new String[] { authCode });
        }
    }

}
