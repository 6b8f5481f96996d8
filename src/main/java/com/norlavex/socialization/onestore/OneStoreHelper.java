/*
 * Runs in-app purchases through the IapPlugin and reports each paid transaction to a server notify
 * URL, keeping it in a local "OneStore" table until the server answers. checkState must run first:
 * it reads app metadata, fills the store app id and notifyUrl, and sets the flag that gates
 * requestPurchase and checkUnFinishedPurchase. A purchase or a history lookup yields a txid and
 * receipt, which sendOrderNotify saves to the table and then POSTs on the shared fixed executor.
 * An HTTP 200 answer deletes the row, while any other status or an exception starts
 * checkUnFinishedPurchaseInDB to resend the stored rows. All paths share this singleton's fields,
 * and the last order id is also kept in shared preferences.
 */
package com.norlavex.socialization.onestore;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.socialization.components.AGSTools;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.helper.ConverterFactory;
import com.skplanet.dodo.pdu.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

public class OneStoreHelper {
    /**
     * Null until the first purchase or history lookup; each of those replaces it with a
     * "development" or "release" plugin, chosen by the EGLS_PAY_IS_SANDBOX metadata flag.
     */
    private IapPlugin iapPlugin = null;
    /**
     * Filled by checkState from CHANNEL_ONESTORE_APP_ID and sent with every payment request,
     * history query and notify row.
     */
    private String oneStoreAppId;
    private String notifyUrl;
    /**
     * The history callback reads this field itself rather than a local copy, so it uses whatever
     * value the field holds when the callback runs.
     */
    private String eglsOrderId = "";
    /**
     * Created lazily in getInstance under the class lock; the private constructor leaves every
     * field at its default.
     */
    private static OneStoreHelper instance;

    /**
     * True only when the last checkState call passed every check; isReady exposes it, and both
     * purchase entry points do nothing while it is false.
     */
    private boolean checkState = false;
    // 库中订单补发进行中
    private final AtomicBoolean isCheckingInDB = new AtomicBoolean(false);

    public static synchronized OneStoreHelper getInstance() {
        if (instance == null) {
            instance = new OneStoreHelper();
        }

        return instance;
    }

    private OneStoreHelper() {

    }

    /**
     * Stops at the first failed check and leaves checkState false. The debug result code tells
     * which check failed: 2 for the wrong pay channel, 1 for an empty app id, 4 for a negative
     * server type, and 0 for success.
     */
    public void checkState(Activity activity) {
        // A missing EGLS_PAY_CHANNEL key reads as 0 and is compared like any other value against
        // the ordinal of Constants.PayChannel.OneStore.
        if (AppUtil.getAppMeta(activity).getInt("EGLS_PAY_CHANNEL", 0) != Constants.PayChannel.OneStore.ordinal()) {
            checkState = false;
            AGSTester.printDebug("[OneStoreHelper - checkState():resultCode = 2]");
            return;
        }

        //记录channelId
        oneStoreAppId = AppUtil.getAppMeta(activity).getString("CHANNEL_ONESTORE_APP_ID", "");
        if (TextUtils.isEmpty(oneStoreAppId)) {
            checkState = false;
            AGSTester.printDebug("[OneStoreHelper - checkState():resultCode = 1]");
            return;
        }

        //发货url
        int serverType = AppUtil.getAppMeta(activity).getInt("EGLS_SERVER_TYPE", -1);
        String url = AGSTools.getDefaultPassortPolicy(serverType);
        // notifyUrl is assigned before the serverType check below, so it is filled even when that
        // check then leaves checkState false.
        notifyUrl = "https://" + url + "/paycenter/tstore/notify";

        //其他检查
        if (serverType < 0) {
            // A missing EGLS_SERVER_TYPE key reads as -1 and ends here.
            checkState = false;
            AGSTester.printDebug("[OneStoreHelper - checkState():resultCode = 4]");
            return;
        }

        checkState = true;
        AGSTester.printDebug("[OneStoreHelper - checkState():resultCode = 0]");
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * With a saved order id, this asks the plugin for that order's purchase history on the
     * executor and resends any receipt it finds. With no saved id, or when the lookup returns
     * nothing usable, it falls back to resending the rows already in the local table.
     */
    public void checkUnFinishedPurchase(final Activity activity) {
        if (isReady()) {
            AGSTester.printDebug("[OneStoreHelper - checkUnFinishedPurchase()]");

            // This is the id that requestPurchase saved before paying; it is "" when none was ever
            // saved.
            eglsOrderId = FileUtil.getSPString(activity, "eglsOrderId", "");

            if (!TextUtils.isEmpty(eglsOrderId)) {
                AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {

                    @Override
                    public void run() {
                        // The sandbox flag is read again here, not cached, so the plugin mode and
                        // the "sandbox" value in the row both follow the current metadata.
                        boolean isUseSandBoxMode = AppUtil.getAppMeta(activity).getBoolean("EGLS_PAY_IS_SANDBOX", false);
                        if (isUseSandBoxMode) {
                            iapPlugin = IapPlugin.getPlugin(activity, "development");
                        } else {
                            iapPlugin = IapPlugin.getPlugin(activity, "release");
                        }

                        // The query is for one order: the app id plus a one-element array holding
                        // eglsOrderId. The returned string is only logged.
                        String msg = iapPlugin.sendCommandPurchaseHistory(new IapPlugin.RequestCallback() {
                            @Override
                            public void onResponse(IapResponse data) {
                                // Each failure below falls back to the table scan: empty content,
                                // an unparsable response, a code other than "0000", a missing
                                // receipt or txid, and onError. Rows saved earlier are therefore
                                // still resent.
                                if (data == null || data.getContentLength() <= 0) {
                                    AGSTester.printDebug("[OneStoreHelper - checkUnFinishedPurchase():data =  null]");
                                    checkUnFinishedPurchaseInDB(activity);
                                    return;
                                }

                                Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());

                                if (response == null) {
                                    AGSTester.printDebug("[OneStoreHelper - checkUnFinishedPurchase():response =  null]");
                                    checkUnFinishedPurchaseInDB(activity);
                                    return;
                                }

                                if (!response.result.code.equals("0000")) {
                                    AGSTester.printDebug("[OneStoreHelper - checkUnFinishedPurchase():code != 0000]");
                                    checkUnFinishedPurchaseInDB(activity);
                                    return;
                                }

                                String receipt = response.result.receipt;
                                AGSTester.printDebug("[OneStoreHelper - checkUnFinishedPurchase():receipt = " + receipt + "]");

                                String txid = response.result.txid;
                                AGSTester.printDebug("[OneStoreHelper - checkUnFinishedPurchase():txid = " + txid + "]");

                                if (TextUtils.isEmpty(receipt) || TextUtils.isEmpty(txid)) {
                                    checkUnFinishedPurchaseInDB(activity);
                                    return;
                                }

                                // The row has the same six keys as the one built in
                                // requestPurchase, so both paths reach the server in one format.
                                // The sandbox flag is stored as the string "true" or "false".
                                String time = Long.toString(System.currentTimeMillis());
                                ContentValues cv = new ContentValues();
                                cv.put("txid", txid);
                                cv.put("receipt", receipt);
                                cv.put("time", time);
                                cv.put("orderId", eglsOrderId);
                                cv.put("appId", oneStoreAppId);
                                cv.put("sandbox", "" + isUseSandBoxMode);

                                // Passing "txid" and its value means a successful notify later
                                // deletes exactly this transaction's row.
                                sendOrderNotify(activity, cv, "txid", txid);
                            }

                            @Override
                            public void onError(String reqId, String errCode, String errMsg) {
                                AGSTester.printDebug("[OneStoreHelper - checkUnFinishedPurchase():reqid = " + reqId + "]");
                                AGSTester.printDebug("[OneStoreHelper - checkUnFinishedPurchase():errcode = " + errCode + "]");
                                AGSTester.printDebug("[OneStoreHelper - checkUnFinishedPurchase():errmsg = " + errMsg + "]");
                                checkUnFinishedPurchaseInDB(activity);
                            }
                        }, ProcessType.FOREGROUND_IF_NEEDED, oneStoreAppId, new String[]{eglsOrderId});

                        AGSTester.printDebug("[OneStoreHelper - checkUnFinishedPurchase():msg = " + msg + "]");
                    }
                });
            } else {
                checkUnFinishedPurchaseInDB(activity);
            }
        }
    }

    /**
     * Resends every row of the "OneStore" table, one per minute, on an executor thread. The atomic
     * flag lets only one scan run at a time; callers that lose the compareAndSet simply return.
     */
    private void checkUnFinishedPurchaseInDB(final Context context) {
        AGSTester.printDebug("[OneStoreHelper][checkUnFinishedPurchaseInDB()]");
        // A running scan resends every stored row, so a notify that fails meanwhile starts no other.
        if (!isCheckingInDB.compareAndSet(false, true)) {
            return;
        }

        AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                // Each scan opens its own DB manager and closes it once the cursor is done.
                OneStoreDBManager oneStoreDBManager = new OneStoreDBManager(context);
                Cursor tableCursor = oneStoreDBManager.tableSelect("OneStore");

                if (tableCursor != null) {
                    // An empty table makes moveToFirst return false, so the scan goes straight to
                    // cleanup and clears the flag.
                    if (tableCursor.moveToFirst()) {
                        while (tableCursor != null && !tableCursor.isAfterLast()) {
                            String txid = tableCursor.getString(tableCursor.getColumnIndex("txid"));
                            String receipt = tableCursor.getString(tableCursor.getColumnIndex("receipt"));
                            String time = tableCursor.getString(tableCursor.getColumnIndex("time"));
                            String orderId = tableCursor.getString(tableCursor.getColumnIndex("orderId"));
                            String appId = tableCursor.getString(tableCursor.getColumnIndex("appId"));
                            String isUseSandBoxMode = tableCursor.getString(tableCursor.getColumnIndex("sandbox"));

                            ContentValues cv = new ContentValues();
                            cv.put("txid", txid);
                            cv.put("receipt", receipt);
                            cv.put("time", time);
                            cv.put("orderId", orderId);
                            cv.put("appId", appId);
                            cv.put("sandbox", isUseSandBoxMode);

                            // Each row goes back through sendOrderNotify, which writes it into the
                            // table again before posting on another executor task. The row leaves
                            // the table only after an HTTP 200 answer.
                            sendOrderNotify(context, cv, "txid", txid);

                            try {
                                // The scan waits one minute after each row, including the last, so
                                // three stored rows hold this executor thread for about 180
                                // seconds.
                                Thread.sleep(60 * 1000);
                            } catch (InterruptedException e) {
                                // An interrupt only prints the trace, and the loop goes on to the
                                // next row.
                                e.printStackTrace();
                            }
                            tableCursor.moveToNext();
                        }
                    }
                }
                if (tableCursor != null) {
                    tableCursor.close();
                }
                oneStoreDBManager.closeDB();
                // The flag is cleared only after the cursor and DB are closed, so a notify that
                // fails after this point can start a new scan.
                isCheckingInDB.set(false);
            }
        });
    }

    /**
     * Builds "txid=…&receipt=…&appId=…&sandbox=…&orderId=…" with each value URL-encoded in UTF-8;
     * for example, a txid of "A B" becomes "txid=A+B&". If an exception occurs partway, such as
     * when a key is missing, it is printed and the part built so far is returned.
     */
    private String getUrlParamString(ContentValues contentValues) {
        StringBuffer sb = new StringBuffer();
        // Null or empty values yield "".
        if (contentValues != null && contentValues.size() > 0) {
            try {
                sb.append("txid=" + URLEncoder.encode(contentValues.get("txid").toString(), "utf-8") + "&");
                sb.append("receipt=" + URLEncoder.encode(contentValues.get("receipt").toString(), "utf-8") + "&");
                sb.append("appId=" + URLEncoder.encode(contentValues.get("appId").toString(), "utf-8") + "&");
                sb.append("sandbox=" + URLEncoder.encode(contentValues.get("sandbox").toString(), "utf-8") + "&");
                sb.append("orderId=" + URLEncoder.encode(contentValues.get("orderId").toString(), "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private void sendOrderNotify(final Context context, final ContentValues contentValues, final String whereClause,
                                 final String whereArg) {
        try {
            // The row is saved before any network call, so the transaction stays stored if the
            // post fails. A DB error is only printed, and the post still goes ahead.
            OneStoreDBManager oneStoreDBManager = new OneStoreDBManager(context);
            oneStoreDBManager.tableReplace("OneStore", null, contentValues);
            oneStoreDBManager.closeDB();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // When there is no URL, the row stays in the table, and later scans resend it once
        // notifyUrl is set.
        if (notifyUrl != null && notifyUrl.length() > 0) {
            AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {

                @Override
                public void run() {
                    PrintWriter requestWriter = null;
                    HttpURLConnection urlConnection = null;
                    BufferedReader responseReader = null;
                    StringBuffer userBuffer = new StringBuffer();
                    String onestoreParamStr = getUrlParamString(contentValues);

                    try {
                        AGSTester.printDebug("[OneStoreHelper - sendOrderNotify():oneStoreNotifyUrl = " + notifyUrl + "?" + onestoreParamStr + "]");

                        // The same parameter string is sent twice: once as the query string here
                        // and again as the POST body below.
                        urlConnection = (HttpURLConnection) new URL(notifyUrl + "?" + onestoreParamStr)
                                .openConnection();
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        urlConnection.setRequestMethod("POST");
                        // Both timeouts are 10 seconds; a timeout lands in the catch block, which
                        // reports SubmitAgain and starts a scan.
                        urlConnection.setReadTimeout(10000);
                        urlConnection.setConnectTimeout(10000);
                        requestWriter = new PrintWriter(urlConnection.getOutputStream());

                        requestWriter.print(onestoreParamStr);
                        requestWriter.flush();
                        int responseCode = urlConnection.getResponseCode();
                        // Any status other than 200 counts as "try again": the row is kept and no
                        // answer body is read.
                        if (responseCode == HttpURLConnection.HTTP_OK) {

                            responseReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String temp;
                            while ((temp = responseReader.readLine()) != null) {
                                userBuffer.append(temp);
                            }
                            AGSTester.printDebug("[OneStoreHelper - sendOrderNotify():responseResult = " + userBuffer.toString() + "]");
                            // An exact "success" body deletes the row and reports SubmitSuccess
                            // with only the order id, under the key "eglsOrderId".
                            if (userBuffer.toString().equals("success")) {
                                if (context != null && whereClause != null && whereArg != null) {
                                    OneStoreDBManager oneStoreDBManager = new OneStoreDBManager(context);
                                    oneStoreDBManager.tableDelete("OneStore", whereClause + "=?", new String[]{whereArg});
                                    oneStoreDBManager.closeDB();
                                }
                                if (AGSHelper.onAGSDataSubmitCallback != null) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("eglsOrderId", contentValues.getAsString("orderId"));
                                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), cv);
                                }

                            } else if (contentValues.getAsString("txid").contains(userBuffer.toString())) {
                                // This branch also runs when the body is a substring of the txid.
                                // An empty 200 body reads as "", which every txid contains, so an
                                // empty answer also deletes the row and reports SubmitSuccess.
                                if (context != null && whereClause != null && whereArg != null) {
                                    OneStoreDBManager oneStoreDBManager = new OneStoreDBManager(context);
                                    oneStoreDBManager.tableDelete("OneStore", whereClause + "=?", new String[]{whereArg});
                                    oneStoreDBManager.closeDB();
                                }
                                if (AGSHelper.onAGSDataSubmitCallback != null) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("eglsOrderId", contentValues.getAsString("orderId"));
                                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), cv);
                                }
                                return;
                            } else {
                                // Any other 200 body also deletes the row, so it is never retried.
                                // SubmitFailed is reported with the full row values, receipt
                                // included.
                                if (context != null && whereClause != null && whereArg != null) {
                                    OneStoreDBManager oneStoreDBManager = new OneStoreDBManager(context);
                                    oneStoreDBManager.tableDelete("OneStore", whereClause + "=?", new String[]{whereArg});
                                    oneStoreDBManager.closeDB();
                                }
                                if (AGSHelper.onAGSDataSubmitCallback != null) {
                                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                                            AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), contentValues);
                                }
                            }
                        } else {
                            // The row was saved above and is not deleted here, so the scan started
                            // next will resend it. If a scan is already running, the call returns
                            // at once.
                            if (AGSHelper.onAGSDataSubmitCallback != null) {
                                AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(),
                                        null);
                            }
                            checkUnFinishedPurchaseInDB(context);
                        }

                    } catch (Exception e) {
                        // Covers bad URLs, connection and timeout errors, and a null txid in the
                        // branch test; each reports SubmitAgain and starts a scan, the same as a
                        // non-200 status.
                        if (AGSHelper.onAGSDataSubmitCallback != null) {
                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
                        }
                        checkUnFinishedPurchaseInDB(context);

                    } finally {
                        // This finally block also runs after the return in the substring branch,
                        // so the connection and streams are released on every path.
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        try {
                            if (requestWriter != null) {
                                requestWriter.close();
                            }

                            if (responseReader != null) {
                                responseReader.close();
                            }

                        } catch (IOException ex) {
                            AGSTester.printDebug("[OneStoreHelper - sendOrderNotify():ex = " + ex.getMessage() + "]");
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless checkState succeeded. The order id is saved to shared preferences before
     * payment starts, so a later checkUnFinishedPurchase can look that order up.
     */
    public void requestPurchase(final Activity activity, final String orderId, String productId) {
        if (isReady()) {
            boolean isUseSandBoxMode = AppUtil.getAppMeta(activity).getBoolean("EGLS_PAY_IS_SANDBOX", false);
            if (isUseSandBoxMode) {
                iapPlugin = IapPlugin.getPlugin(activity, "development");
            } else {
                iapPlugin = IapPlugin.getPlugin(activity, "release");
            }

            FileUtil.setSPString(activity, "eglsOrderId", orderId);

            // Sends the store app id, product id and order id, with the other two arguments left
            // as empty strings. Only the "req.id" string is read from the result.
            String reqID = iapPlugin.sendPaymentRequest(oneStoreAppId, productId, "", orderId, "", new IapPlugin.RequestCallback() {
                @Override
                public void onResponse(IapResponse data) {
                    // No row is stored on this path or the other failure paths below; the listener
                    // gets SubmitFailed with null data.
                    if (data == null || data.getContentLength() <= 0) {
                        if (AGSHelper.onAGSDataSubmitCallback != null) {
                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
                        }
                        AGSTester.printDebug("[IapPlugin.RequestCallback - onResponse():data = null]");

                        // The toast goes through runOnUiThread so it is shown on the UI thread,
                        // whichever thread delivers the callback.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(activity, "data is null", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    final Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());

                    if (response == null) {
                        if (AGSHelper.onAGSDataSubmitCallback != null) {
                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
                        }
                        AGSTester.printDebug("[IapPlugin.RequestCallback - onResponse():response = null]");
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(activity, "response is null", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    // A code other than "0000" is reported as SubmitCancel, not SubmitFailed, and
                    // the toast shows that code.
                    if (!response.result.code.equals("0000")) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + response.result.code, Toast.LENGTH_SHORT).show();
                            }
                        });
                        if (AGSHelper.onAGSDataSubmitCallback != null) {
                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitCancel.ordinal(), null);
                        }
                        AGSTester.printDebug("[IapPlugin.RequestCallback - onResponse():code != 0000]");
                        return;
                    }

                    // SubmitStart is sent before the notify. sendOrderNotify then reports the
                    // outcome as SubmitSuccess, SubmitFailed or SubmitAgain.
                    if (AGSHelper.onAGSDataSubmitCallback != null) {
                        AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitStart.ordinal(), null);
                    }

                    String receipt = response.result.receipt;
                    AGSTester.printDebug("[IapPlugin.RequestCallback - onResponse():receipt = " + receipt + "]");

                    String txid = response.result.txid;
                    AGSTester.printDebug("[IapPlugin.RequestCallback - onResponse():txid = " + txid + "]");

                    String time = Long.toString(System.currentTimeMillis());
                    ContentValues cv = new ContentValues();
                    cv.put("txid", txid);
                    cv.put("receipt", receipt);
                    cv.put("time", time);
                    // orderId comes from this method's argument, not the eglsOrderId field that
                    // the history path uses.
                    cv.put("orderId", orderId);
                    cv.put("appId", oneStoreAppId);
                    cv.put("sandbox", "" + isUseSandBoxMode);

                    sendOrderNotify(activity, cv, "txid", txid);

                }

                @Override
                public void onError(String reqId, String errCode, String errMsg) {
                    AGSTester.printDebug("[IapPlugin.RequestCallback - onError():reqid = " + reqId + "]");
                    AGSTester.printDebug("[IapPlugin.RequestCallback - onError():errcode = " + errCode + "]");
                    AGSTester.printDebug("[IapPlugin.RequestCallback - onError():errmsg = " + errMsg + "]");

                    if (AGSHelper.onAGSDataSubmitCallback != null) {
                        AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, errCode, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).getString("req.id");
            if (reqID != null && reqID.length() == 0) {
            }
        }
    }
}
