/*
 * Runs the payment step for one order. It reads the order from the launching Intent and pushes the
 * player's server, role and levels into NativeManager. For the Google Play, MyCard, OneStore and
 * Gash channels it then starts the order at once with no layout; other channels get a picker with
 * Alipay and carrier-card buttons. Orders are requested from NativeManager. PaymentReceiver,
 * registered in initData for the com.norlavex.platform.RECEIVER action, reads the native request
 * action, response code and pay result, and hands the order to the matching AGSManager helper.
 * Child-activity results arrive in onActivityResult, and purchase outcomes arrive through the
 * OnAGSDataSubmitCallback installed here; both share the static me, the progress dialog and
 * appsFlyerParams with the receiver.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.ComponentEnums;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.DeviceInfo;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.net.AGPBrowserAcitivity;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.alipay.AliPayHelper;
import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;
import com.norlavex.support.base.Constants;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens to clicks on its own buttons; the close button and the first Back press both end it
 * through closeSelf.
 */
public class AGPChannelPayActivity extends Activity implements View.OnClickListener {
    /**
     * Static handle to the running instance, set in initData. The submit callback and
     * PaymentReceiver use it for strings, toasts and runOnUiThread, so it refers to the most
     * recently initialised instance.
     */
    private static Activity me = null;
    private PaymentReceiver mPaymentReceiver = null;

    private boolean isSandboxMode = false;
    private boolean isProductMode = false;
    /**
     * Set true right after registerReceiver in initData and back to false only after
     * unregisterReceiver succeeds in onDestroy, so the receiver is unregistered at most once.
     */
    private boolean isReceiverRegistered = false;

    /**
     * Ordinal of Constants.PayChannel read from the Intent. onCreate uses it to choose between the
     * store flow and the picker. Only the EGLS value gets bound views, button locking and a picker
     * that stays open after a warning.
     */
    private int payChannel = -1;
    /**
     * Request code of the current Google Play purchase, drawn by getRequestCode when the order
     * result arrives and matched in onActivityResult; it stays -1 until the first such order.
     */
    private int googlePlayRequestCode = -1;

    private String eglsUid = null;
    private String cpOrderInfo = null;
    private String productId = null;
    private String productName = null;
    private String payUnit = null;
    private String amount = null;
    private String otherParam = null;
    /**
     * Event values for the af_purchase event. PaymentReceiver builds them just before a store
     * purchase starts, and the SubmitSuccess branch reads them. They are left unset when the
     * AppsFlyer helper is not ready.
     */
    private Map<String, Object> appsFlyerParams = null;
    private String serverId = null;
    private String roleId = null;
    /**
     * The defaults 0 and -1 stand for a level that was not passed in; initData forwards roleLevel
     * only above 0 and vipLevel only from 0 up.
     */
    private int roleLevel = 0;
    private int vipLevel = -1;

    /**
     * Modal dialog shown while an order is in flight; the warning, cancel, failure and success
     * paths dismiss it.
     */
    private EglsProgress mEglsProgress = null;
    private ImageView ivPaymentFrame = null;
    private ImageButton ibPaymentClose = null;
    private TextView tvPaymentAmount = null;

    private ImageButton ibPaymentAlipay = null;
    private ImageButton ibPaymentMobile = null;
    private ImageButton ibPaymentUnicom = null;
    private ImageButton ibPaymentTelecom = null;
    private ImageButton ibPaymentJcard = null;

    /**
     * Sets up the picker for the current amount, but only on the CN server. There it shows the
     * unit and amount, and each carrier button gets one drawable when the amount is in that
     * carrier's list and another when it is not. Outside the CN server the payment frame is
     * hidden.
     */
    private void changeUI() {
        if (PlatformConfig.isCnServer()) {
            tvPaymentAmount.setText(payUnit + " " + amount);
            ivPaymentFrame.setVisibility(View.VISIBLE);
            // an account with no identity number on record checks its real name first (onActivityResult)
            if (TextUtils.isEmpty(NativeManager.getIdentityNumber())) {
                // The frame stays hidden until onActivityResult receives
                // realNameAuthenticationSuccess; a realNameAuthenticationCancel result closes the
                // activity instead.
                ivPaymentFrame.setVisibility(View.GONE);
                startActivityForResult(new Intent(this, com.norlavex.platform.usercenter.AGPAuthenticationActivity.class), ComponentEnums.ActionType.realNameAuthentication.ordinal());
            }

            // In product mode all four carrier buttons are hidden, so only Alipay and the close
            // button remain usable.
            if (isProductMode) {
                ibPaymentMobile.setVisibility(View.GONE);
                ibPaymentUnicom.setVisibility(View.GONE);
                ibPaymentTelecom.setVisibility(View.GONE);
                ibPaymentJcard.setVisibility(View.GONE);
            } else {
                ibPaymentMobile.setVisibility(View.VISIBLE);
                ibPaymentUnicom.setVisibility(View.VISIBLE);
                ibPaymentTelecom.setVisibility(View.VISIBLE);
                ibPaymentJcard.setVisibility(View.VISIBLE);

                // Example: with amount "30", the button gets the first drawable only if 30 is in
                // ComponentEnums.mobileAmounts. The same test decides in onClick whether the card
                // flow starts or only a toast appears.
                if (isHaveProduct(amount, ComponentEnums.mobileAmounts)) {
                    ibPaymentMobile.setImageResource(ResUtil.getDrawableId(this, "ts_09"));
                } else {
                    ibPaymentMobile.setImageResource(ResUtil.getDrawableId(this, "ts_14"));
                }

                if (isHaveProduct(amount, ComponentEnums.unicomAmounts)) {
                    ibPaymentUnicom.setImageResource(ResUtil.getDrawableId(this, "ts_10"));
                } else {
                    ibPaymentUnicom.setImageResource(ResUtil.getDrawableId(this, "ts_15"));
                }

                if (isHaveProduct(amount, ComponentEnums.telecomAmounts)) {
                    ibPaymentTelecom.setImageResource(ResUtil.getDrawableId(this, "ts_07"));
                } else {
                    ibPaymentTelecom.setImageResource(ResUtil.getDrawableId(this, "ts_12"));
                }

                if (isHaveProduct(amount, ComponentEnums.jcardAmounts)) {
                    ibPaymentJcard.setImageResource(ResUtil.getDrawableId(this, "ts_06"));
                } else {
                    ibPaymentJcard.setImageResource(ResUtil.getDrawableId(this, "ts_11"));
                }
            }
        } else {
            // Off the CN server the real-name check above is not made at all.
            ivPaymentFrame.setVisibility(View.GONE);
        }
    }

    private void closeSelf() {
        finish();
    }

    /**
     * Draws a random request code in 101..999. Math.random() * 999 gives a value from 0 up to just
     * under 999, the cast and +1 map it to 1..999, and the loop redraws anything up to 100.
     * Example: 0.05 gives 49 + 1 = 50, which is redrawn; 0.5 gives 499 + 1 = 500, which is
     * returned.
     */
    private static int getRequestCode() {
        int requestCode = -1;

        while (requestCode <= 100) {
            requestCode = (int) (Math.random() * 999) + 1;
        }

        return requestCode;
    }

    /**
     * Copies the order fields from the Intent extras; cpOrderInfo defaults to an empty string, and
     * serverId and roleId default to null. It then forwards the player context to NativeManager,
     * registers PaymentReceiver, installs the submit callback and builds the progress dialog.
     * onCreate calls it only after the login check, and the click, result and broadcast handlers
     * all read the fields set here.
     */
    private void initData() {
        // Set before the receiver and callback are installed, since both reach the activity
        // through me.
        me = this;

        Bundle extras = getIntent().getExtras();

        amount = extras.getString("amount");
        productId = extras.getString("productId");
        productName = extras.getString("productName");
        cpOrderInfo = extras.getString("cpOrderInfo", "");
        payChannel = extras.getInt("payChannel");
        payUnit = extras.getString("payUnit");
        isSandboxMode = extras.getBoolean("isSandboxMode", false);
        isProductMode = extras.getBoolean("isProductMode", false);
        otherParam = extras.getString("otherParam");
        serverId = extras.getString("serverId", null);
        roleId = extras.getString("roleId", null);
        roleLevel = extras.getInt("roleLevel", 0);
        vipLevel = extras.getInt("vipLevel", -1);

        // Empty or missing values skip the NativeManager setter entirely.
        if (!TextUtils.isEmpty(serverId)) {
            NativeManager.setSubgame(serverId);
        }

        if (!TextUtils.isEmpty(roleId)) {
            NativeManager.setRoleId(roleId);
        }

        if (roleLevel > 0) {
            NativeManager.setLevel(roleLevel + "");
        }

        // vipLevel 0 is forwarded while roleLevel 0 is not, because the two defaults differ.
        if (vipLevel >= 0) {
            NativeManager.setVipLevel(vipLevel + "");
        }

        // The receiver listens for a single action and stays registered until onDestroy.
        mPaymentReceiver = new PaymentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlavex.platform.RECEIVER");
        // From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps do not reach it. Older versions use the two-argument call,
        // which takes no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mPaymentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mPaymentReceiver, filter);
        }
        isReceiverRegistered = true;

        // Installed through AGSHelper. The receiver and onActivityResult also call
        // AGSHelper.onAGSDataSubmitCallback directly to report success, failure or cancel.
        setOnAGSDataSubmitCallback();

        // One-step dialog with its progress bar hidden that cannot be cancelled by Back or by an
        // outside touch, so the user cannot dismiss it while an order is pending.
        mEglsProgress = new EglsProgress(this);
        mEglsProgress.setMax(1);
        mEglsProgress.setCancelable(false);
        mEglsProgress.setCanceledOnTouchOutside(false);
        mEglsProgress.setVisibleProgress(false);
    }

    /**
     * Binds the picker views, makes this activity their click listener and then calls changeUI. It
     * does this only for the EGLS channel, so on other channels the view fields stay null.
     */
    private void initViews() {
        if (payChannel == Constants.PayChannel.EGLS.ordinal()) {
            ivPaymentFrame = (ImageView) findViewById(ResUtil.getId(this, "iv_payment_frame"));

            ibPaymentClose = (ImageButton) findViewById(ResUtil.getId(this, "ib_payment_close"));
            ibPaymentClose.setOnClickListener(this);

            tvPaymentAmount = (TextView) findViewById(ResUtil.getId(this, "tv_payment_amount"));

            ibPaymentAlipay = (ImageButton) findViewById(ResUtil.getId(this, "ib_payment_alipay"));
            ibPaymentAlipay.setOnClickListener(this);

            ibPaymentMobile = (ImageButton) findViewById(ResUtil.getId(this, "ib_payment_mobile"));
            ibPaymentMobile.setOnClickListener(this);

            ibPaymentUnicom = (ImageButton) findViewById(ResUtil.getId(this, "ib_payment_unicom"));
            ibPaymentUnicom.setOnClickListener(this);

            ibPaymentTelecom = (ImageButton) findViewById(ResUtil.getId(this, "ib_payment_telecom"));
            ibPaymentTelecom.setOnClickListener(this);

            ibPaymentJcard = (ImageButton) findViewById(ResUtil.getId(this, "ib_payment_jcard"));
            ibPaymentJcard.setOnClickListener(this);

            changeUI();
        }
    }

    /**
     * Returns true when any int in products equals amount parsed as a float. Example: "30" and
     * "30.0" both match 30, while "30.5" matches nothing. A null amount makes Float.parseFloat
     * throw NullPointerException, and a non-numeric one throws NumberFormatException.
     */
    private boolean isHaveProduct(String amount, int[] products) {
        boolean flag = false;

        for (int i : products) {
            if (i == Float.parseFloat(amount)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Makes the four carrier buttons unclickable while an order runs, and unlockButton reverses
     * it. The Alipay and close buttons are left as they are, and channels other than EGLS have no
     * buttons to lock.
     */
    private void lockButton() {
        if (payChannel == Constants.PayChannel.EGLS.ordinal()) {
            ibPaymentMobile.setClickable(false);
            ibPaymentUnicom.setClickable(false);
            ibPaymentTelecom.setClickable(false);
            ibPaymentJcard.setClickable(false);
        }
    }

    /**
     * Starts the order for the four store channels, which have no layout. When the channel's
     * PlatformConfig flag is set, it shows the dialog and, if the order data pass the checks, asks
     * NativeManager for the order; otherwise showWarningToast dismisses the dialog and closes the
     * activity. When the flag is off, no branch runs and no dialog is shown.
     */
    private void requestChannelPurchase() {
        if (!isReceiverRegistered) {
            finish();
        }

        if (payChannel == Constants.PayChannel.GooglePlay.ordinal()) {
            if (PlatformConfig.isGooglePlay) {
                mEglsProgress.setCancelable(false);
                mEglsProgress.show();

                // Same gate as the Alipay click: unless EglsBase.isIncludeAGM is set, an empty
                // cpOrderInfo (its default from initData) stops the order.
                if (EglsBase.isIncludeAGM || !TextUtils.isEmpty(cpOrderInfo)) {
                    if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(amount)) {
                        showWarningToast();
                    } else {
                        NativeManager.googlePay(productId, amount, cpOrderInfo);
                    }
                } else {
                    showWarningToast();
                }
            }
        } else if (payChannel == Constants.PayChannel.MyCard.ordinal()) {
            if (PlatformConfig.isMyCard) {
                mEglsProgress.setCancelable(false);
                mEglsProgress.show();

                // MyCard additionally needs a logged-in passport account, a product name and
                // otherParam; the sandbox flag is sent as the string "true" or "false".
                String passportAccount = NativeManager.getLoginPassportAccount();

                if (EglsBase.isIncludeAGM || !TextUtils.isEmpty(cpOrderInfo)) {
                    if (TextUtils.isEmpty(passportAccount) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(amount) ||
                            TextUtils.isEmpty(productName) || TextUtils.isEmpty(otherParam) || TextUtils.isEmpty("" + isSandboxMode)) {
                        showWarningToast();
                    } else {
                        NativeManager.myCardPay(productId, amount, cpOrderInfo, productName, otherParam, "" + isSandboxMode);
                    }
                } else {
                    showWarningToast();
                }
            }
        } else if (payChannel == Constants.PayChannel.OneStore.ordinal()) {
            if (PlatformConfig.isOneStore) {
                mEglsProgress.setCancelable(false);
                mEglsProgress.show();

                if (EglsBase.isIncludeAGM || !TextUtils.isEmpty(cpOrderInfo)) {
                    if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(amount)) {
                        showWarningToast();
                    } else {
                        NativeManager.oneStorePay(productId, amount, cpOrderInfo);
                    }
                } else {
                    showWarningToast();
                }
            }
        } else if (payChannel == Constants.PayChannel.Gash.ordinal()) {
            if (PlatformConfig.isGash) {
                mEglsProgress.setCancelable(false);
                mEglsProgress.show();

                if (EglsBase.isIncludeAGM || !TextUtils.isEmpty(cpOrderInfo)) {
                    if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(amount)) {
                        showWarningToast();
                    } else {
                        // Gash orders here are always in TWD and carry the device's local IP from
                        // DeviceInfo.
                        NativeManager.gashPay(productId, amount, cpOrderInfo, "TWD", DeviceInfo.getLocalIp());
                    }
                } else {
                    showWarningToast();
                }
            }
        }
    }

    /**
     * Handles the submit outcomes reported by the purchase helpers and by this activity.
     * SubmitStart and SubmitAgain only change the dialog text. SubmitSuccess tracks the purchase,
     * shows a finish toast, passes the order id to the pay listener and finishes. SubmitFailed and
     * SubmitCancel dismiss the dialog, tell the listener and finish. Any other code is ignored.
     */
    private void setOnAGSDataSubmitCallback() {
        AGSHelper.getInstance().setOnAGSDataSubmitCallback(new OnAGSDataSubmitCallback() {
            @Override
            public void onDataSubmit(int resultCode, ContentValues contentValues) {
                DebugLog.log("OnAGSDataSubmitCallback -> onDataSubmit():resultCode = " + resultCode);

                if (resultCode == AGSGlobal.AGSOperationCode.SubmitStart.ordinal()) {
                    // Posted with runOnUiThread so the dialog changes on the main thread,
                    // whichever thread calls onDataSubmit.
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEglsProgress.setMessage(getString(ResUtil.getStringId(me, "egls_agp_sys_tip_43")));
                        }
                    });
                } else if (resultCode == AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal()) {
                    // Uses the appsFlyerParams that PaymentReceiver filled before the purchase;
                    // Double.parseDouble throws NumberFormatException if amount is not numeric.
                    AGPHelper.getInstance().getAppsFlyerHelper().trackEvent(me, "af_purchase", appsFlyerParams);
                    AGPHelper.getInstance().getIgawHelper().eventIgawPurchase(me, cpOrderInfo, productId, productName,
                            Double.parseDouble(amount), 1, null);

                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEglsProgress.dismiss();
                            LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_text_operation_finish")));
                        }
                    });

                    // The listener is optional; without one the purchase still finishes the
                    // activity.
                    if (AGPHelper.getInstance().getPayListener() != null) {
                        String eglsOrderId = "";

                        try {
                            // A null contentValues, as the Alipay path sends, leaves the id as an
                            // empty string; if the key is absent, getAsString returns null and
                            // null is passed on.
                            if (contentValues != null) {
                                eglsOrderId = contentValues.getAsString("eglsOrderId");
                                DebugLog.log("OnAGSDataSubmitCallback -> onDataSubmit():eglsOrderId = " + eglsOrderId);
                            }
                        } catch (Exception e) {
                            eglsOrderId = "";
                        }

                        AGPHelper.getInstance().getPayListener().onClientPayFinish(eglsOrderId);
                    }

                    finish();
                } else if (resultCode == AGSGlobal.AGSOperationCode.SubmitAgain.ordinal()) {
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEglsProgress.setMessage(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_43")));
                        }
                    });
                } else if (resultCode == AGSGlobal.AGSOperationCode.SubmitFailed.ordinal()) {
                    mEglsProgress.dismiss();

                    if (AGPHelper.getInstance().getPayListener() != null) {
                        AGPHelper.getInstance().getPayListener().onClientPayError();
                    }

                    finish();
                } else if (resultCode == AGSGlobal.AGSOperationCode.SubmitCancel.ordinal()) {
                    mEglsProgress.dismiss();

                    if (AGPHelper.getInstance().getPayListener() != null) {
                        AGPHelper.getInstance().getPayListener().onClientPayCancel();
                    }

                    finish();
                }
            }
        });
    }

    /**
     * Common error exit: it dismisses the dialog, shows a warning toast and re-enables the carrier
     * buttons. The EGLS picker stays open so the user can choose again; store channels have no
     * layout, so the activity closes.
     */
    private void showWarningToast() {
        mEglsProgress.dismiss();
        LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_45")));

        unlockButton();

        if (payChannel != Constants.PayChannel.EGLS.ordinal()) {
            closeSelf();
        }
    }

    private void unlockButton() {
        if (payChannel == Constants.PayChannel.EGLS.ordinal()) {
            ibPaymentMobile.setClickable(true);
            ibPaymentUnicom.setClickable(true);
            ibPaymentTelecom.setClickable(true);
            ibPaymentJcard.setClickable(true);
        }
    }

    /**
     * Routes child results by request code. The tests run in order, so a code that equals an
     * ActionType ordinal tested earlier is handled there, even if it also equals
     * googlePlayRequestCode, 9999 or 1. For the three store results, only the listed result code
     * goes on to the store helper with a waiting message; any other code reports SubmitCancel
     * through the static callback and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("AGPChannelPayActivity -> onActivityResult():requestCode = " + requestCode);
        DebugLog.log("AGPChannelPayActivity -> onActivityResult():resultCode = " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ComponentEnums.ActionType.realNameAuthentication.ordinal()) {
            // Any other result code leaves the frame hidden and the activity open.
            if (resultCode == ComponentEnums.ActionType.realNameAuthenticationSuccess.ordinal()) {
                ivPaymentFrame.setVisibility(View.VISIBLE);
            } else if (resultCode == ComponentEnums.ActionType.realNameAuthenticationCancel.ordinal()) {
                closeSelf();
            }
        } else if (requestCode == ComponentEnums.ActionType.MobilePay.ordinal()) {
            // Every carrier result dismisses the dialog and unlocks the buttons. Only the matching
            // Finish code closes the activity, so after any other result the user can pick again;
            // the three carrier branches below follow the same pattern.
            mEglsProgress.dismiss();
            unlockButton();

            if (resultCode == ComponentEnums.ActionType.MobilePayFinish.ordinal()) {
                closeSelf();
            }
        } else if (requestCode == ComponentEnums.ActionType.UnicomPay.ordinal()) {
            mEglsProgress.dismiss();
            unlockButton();

            if (resultCode == ComponentEnums.ActionType.UnicomPayFinish.ordinal()) {
                closeSelf();
            }
        } else if (requestCode == ComponentEnums.ActionType.TelecomPay.ordinal()) {
            mEglsProgress.dismiss();
            unlockButton();

            if (resultCode == ComponentEnums.ActionType.TelecomPayFinish.ordinal()) {
                closeSelf();
            }
        } else if (requestCode == ComponentEnums.ActionType.JCardPay.ordinal()) {
            mEglsProgress.dismiss();
            unlockButton();

            if (resultCode == ComponentEnums.ActionType.JCardPayFinish.ordinal()) {
                closeSelf();
            }
        } else if (requestCode == googlePlayRequestCode) {
            if (PlatformConfig.isGooglePlay) {
                // Only result code 0 is passed on to the Google Play helper.
                if (resultCode == 0) {
                    mEglsProgress.setMessage(getString(ResUtil.getStringId(this, "egls_agp_sys_tip_43")));

                    AGSManager.getGooglePlayHelper().onActivityResult(requestCode, resultCode, data);
                } else {
                    mEglsProgress.dismiss();
                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitCancel.ordinal(), null);
                    closeSelf();
                }
            }
        } else if (requestCode == 9999) {
            if (PlatformConfig.isMyCard) {
                if (resultCode == -1) {
                    mEglsProgress.setMessage(getString(ResUtil.getStringId(this, "egls_agp_sys_tip_43")));

                    AGSManager.getMyCardHelper().onActivityResult(me, requestCode, resultCode, data);
                } else {
                    mEglsProgress.dismiss();
                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitCancel.ordinal(), null);
                    closeSelf();
                }
            }
        } else if (requestCode == 1) {
            if (PlatformConfig.isGash) {
                if (resultCode == 1) {
                    mEglsProgress.setMessage(getString(ResUtil.getStringId(this, "egls_agp_sys_tip_43")));

                    AGSManager.getGashHelper().onActivityResult(this, requestCode, resultCode, data);
                } else {
                    mEglsProgress.dismiss();
                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitCancel.ordinal(), null);
                    closeSelf();
                }
            }
        }
    }

    /**
     * The close button ends the activity. Alipay requests an order through NativeManager. Each
     * carrier button starts AGPCardPayActivity only when the amount is in that carrier's list, and
     * otherwise shows a toast and leaves the buttons unlocked.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(ibPaymentClose)) {
            closeSelf();
        } else if (v.equals(ibPaymentAlipay)) {
            // The dialog is shown before the checks, and showWarningToast dismisses it if a check
            // fails.
            mEglsProgress.setCancelable(false);
            mEglsProgress.show();

            lockButton();

            // Alipay also needs a logged-in passport account besides productId and amount.
            String passportAccount = NativeManager.getLoginPassportAccount();

            if (EglsBase.isIncludeAGM || !TextUtils.isEmpty(cpOrderInfo)) {
                if (TextUtils.isEmpty(passportAccount) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(amount)) {
                    showWarningToast();
                } else if (AGSManager.getAliPayHelper().isReady()) {
                    NativeManager.aliPay(productId, amount, cpOrderInfo);
                } else {
                    // Without the Alipay SDK (no alipay_app_id) the order is paid on Alipay's web page.
                    NativeManager.aliPayWeb(productId, amount, cpOrderInfo);
                }
            } else {
                showWarningToast();
            }
        } else if (v.equals(ibPaymentMobile)) {
            // The amount check is repeated here because the drawable from changeUI does not stop
            // the click.
            if (isHaveProduct(amount, ComponentEnums.mobileAmounts)) {
                lockButton();

                Intent intent = new Intent(AGPChannelPayActivity.this, AGPCardPayActivity.class);

                intent.putExtra("eglsUid", eglsUid);
                intent.putExtra("productId", productId);
                intent.putExtra("amount", amount);
                intent.putExtra("cpOrderInfo", cpOrderInfo);
                intent.putExtra("operationCode", ComponentEnums.ActionType.MobilePay.ordinal());
                intent.putExtra("extraData", otherParam);

                // The request code equals the operationCode extra, and onActivityResult matches
                // the same ActionType ordinal to unlock or close.
                startActivityForResult(intent, ComponentEnums.ActionType.MobilePay.ordinal());
            } else {
                LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_44")));
            }
        } else if (v.equals(ibPaymentUnicom)) {
            if (isHaveProduct(amount, ComponentEnums.unicomAmounts)) {
                lockButton();

                Intent intent = new Intent(AGPChannelPayActivity.this, AGPCardPayActivity.class);

                intent.putExtra("eglsUid", eglsUid);
                intent.putExtra("productId", productId);
                intent.putExtra("amount", amount);
                intent.putExtra("cpOrderInfo", cpOrderInfo);
                intent.putExtra("operationCode", ComponentEnums.ActionType.UnicomPay.ordinal());
                intent.putExtra("extraData", otherParam);

                startActivityForResult(intent, ComponentEnums.ActionType.UnicomPay.ordinal());
            } else {
                LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_44")));
            }
        } else if (v.equals(ibPaymentTelecom)) {
            if (isHaveProduct(amount, ComponentEnums.telecomAmounts)) {
                lockButton();

                Intent intent = new Intent(AGPChannelPayActivity.this, AGPCardPayActivity.class);

                intent.putExtra("eglsUid", eglsUid);
                intent.putExtra("productId", productId);
                intent.putExtra("amount", amount);
                intent.putExtra("cpOrderInfo", cpOrderInfo);
                intent.putExtra("operationCode", ComponentEnums.ActionType.TelecomPay.ordinal());
                intent.putExtra("extraData", otherParam);

                startActivityForResult(intent, ComponentEnums.ActionType.TelecomPay.ordinal());
            } else {
                LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_44")));
            }
        } else if (v.equals(ibPaymentJcard)) {
            if (isHaveProduct(amount, ComponentEnums.jcardAmounts)) {
                lockButton();

                Intent intent = new Intent(AGPChannelPayActivity.this, AGPCardPayActivity.class);

                intent.putExtra("eglsUid", eglsUid);
                intent.putExtra("productId", productId);
                intent.putExtra("amount", amount);
                intent.putExtra("cpOrderInfo", cpOrderInfo);
                intent.putExtra("operationCode", ComponentEnums.ActionType.JCardPay.ordinal());
                intent.putExtra("extraData", otherParam);

                startActivityForResult(intent, ComponentEnums.ActionType.JCardPay.ordinal());
            } else {
                LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_44")));
            }
        }
    }

    /**
     * Without a login the activity finishes before initData, so no receiver is registered and no
     * callback is installed. Store channels start their order without a layout, and all other
     * channels get the picker layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.log("AGPChannelPayActivity -> onCreate()");

        if (NativeManager.isLogin()) {
            initData();

            if (payChannel == Constants.PayChannel.GooglePlay.ordinal() || payChannel == Constants.PayChannel.MyCard.ordinal() ||
                    payChannel == Constants.PayChannel.OneStore.ordinal() || payChannel == Constants.PayChannel.Gash.ordinal()) {
                requestChannelPurchase();
            } else {
                int layoutId = ResUtil.getLayoutId(this, "egls_agp_channelpay_layout");
                setContentView(layoutId);
                initViews();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        DebugLog.log("AGPChannelPayActivity -> onDestroy()");

        super.onDestroy();

        // The unregister runs only while the flag is set. An exception from unregisterReceiver is
        // swallowed and leaves the flag and the receiver field as they were.
        if (mPaymentReceiver != null && isReceiverRegistered) {
            try {
                unregisterReceiver(mPaymentReceiver);

                isReceiverRegistered = false;
                mPaymentReceiver = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * The first Back press closes the activity through closeSelf and is consumed; repeated presses
     * and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closeSelf();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onPause() {
        DebugLog.log("AGPChannelPayActivity -> onPause()");

        super.onPause();

        // Passing 0 for both animations turns off the window transition animation when the
        // activity pauses, including when it closes.
        overridePendingTransition(0, 0);
    }

    /**
     * Handles the native layer's broadcasts on this activity. A stateCode of 0 or 2 ends the
     * activity with a toast; any other state is dispatched on NativeManager's request action and
     * response code. A successful response hands its pay result to the matching purchase flow.
     */
    private class PaymentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int stateCode = intent.getIntExtra("stateCode", 0);
            DebugLog.log("PaymentReceiver -> onReceive():stateCode = " + stateCode);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);

            // 0 is also the value getIntExtra returns when the broadcast has no stateCode extra,
            // so such a broadcast closes the activity.
            if (stateCode == 2 || stateCode == 0) {
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEglsProgress.dismiss();
                        LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")));
                        closeSelf();
                    }
                });
            } else {
                // Request action, response code and pay result are all read from NativeManager at
                // the moment of the broadcast, not from the Intent.
                int requestCode = NativeManager.getPassportRequestAction();
                DebugLog.log("PaymentReceiver -> onReceive():requestCode = " + requestCode);
                AGPDebugUtil.printInfo("requestCode = " + requestCode);

                int resultCode = NativeManager.getPassportResponse();
                DebugLog.log("PaymentReceiver -> onReceive():resultCode = " + resultCode);
                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                // Alipay SDK path: the pay result is the order string for AliPayHelper. Its
                // callback reports SubmitSuccess only for the result "9000" and SubmitFailed for
                // anything else.
                if (requestCode == ComponentEnums.RequestType.ali.ordinal()) {
                    if (resultCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {
                        String orderInfo = NativeManager.getPayResult();
                        DebugLog.log("PaymentReceiver -> onReceive():alipay orderInfo = " + orderInfo);

                        if (TextUtils.isEmpty(orderInfo)) {
                            showWarningToast();
                        } else {
                            AGSManager.getAliPayHelper().requestPurchase(me, orderInfo, new AliPayHelper.OnAliPayResultCallback() {
                                @Override
                                public void onPayResult(String resultMsg) {
                                    if (TextUtils.equals(resultMsg, "9000")) {
                                        // 支付成功

                                        if (AGSHelper.onAGSDataSubmitCallback != null) {
                                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), null);
                                        }
                                    } else {
                                        // 支付失败

                                        if (AGSHelper.onAGSDataSubmitCallback != null) {
                                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed response shows two toasts and keeps the activity open, so the
                        // picker can be used again.
                        mEglsProgress.dismiss();

                        LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_46")));
                        LogUtil.toast(me, NativeManager.getPassportMessage());
                    }
                } else if (requestCode == ComponentEnums.RequestType.aliWeb.ordinal()) {
                    if (resultCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {
                        String orderInfo = NativeManager.getPayResult();
                        DebugLog.log("PaymentReceiver -> onReceive():alipay orderInfo = " + orderInfo);

                        if (TextUtils.isEmpty(orderInfo)) {
                            showWarningToast();
                        } else {
                            // The pay result is opened as a URL in AGPBrowserAcitivity, and this
                            // activity then closes without waiting for the payment.
                            Intent browserIntent = new Intent(me, AGPBrowserAcitivity.class);
                            browserIntent.putExtra("url", orderInfo);
                            startActivity(browserIntent);

                            unlockButton();
                            closeSelf();
                        }
                    } else {
                        mEglsProgress.dismiss();
                        LogUtil.toast(me, NativeManager.getPassportMessage());
                    }
                } else if (requestCode == ComponentEnums.RequestType.google.ordinal()) {
                    if (resultCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {
                        String orderInfo = NativeManager.getPayResult();
                        DebugLog.log("PaymentReceiver -> onReceive():googleplay orderInfo = " + orderInfo);

                        // A fresh code is drawn for each order so that onActivityResult can tell
                        // this purchase's result apart.
                        googlePlayRequestCode = AGPChannelPayActivity.getRequestCode();

                        if (productId == null || productId.length() == 0) {
                            showWarningToast();
                        } else if (!FormatUtil.isEGLSOrderId(orderInfo)) {
                            showWarningToast();
                        } else if (googlePlayRequestCode <= 0) {
                            showWarningToast();
                        } else {
                            // The event values are built only when the AppsFlyer helper is ready;
                            // the SubmitSuccess branch reads them later.
                            if (AGPHelper.getInstance().getAppsFlyerHelper().isReady()) {
                                appsFlyerParams = new HashMap<String, Object>();
                                appsFlyerParams.put("af_revenue", amount);
                                appsFlyerParams.put("af_currency", AGPHelper.getInstance().getCurrency());
                                appsFlyerParams.put("google_play_purchase", "success");
                                appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
                                appsFlyerParams.put("productId", productId);
                                appsFlyerParams.put("productName", productName);
                                appsFlyerParams.put("extraData", orderInfo);
                            }

                            AGSManager.getGooglePlayHelper().requestPurchase(me, productId, orderInfo, googlePlayRequestCode);
                        }
                    } else {
                        // A failed response closes the activity without a toast or a submit
                        // callback; the MyCard, OneStore and Gash branches do the same.
                        mEglsProgress.dismiss();
                        closeSelf();
                    }
                } else if (requestCode == ComponentEnums.RequestType.myCard.ordinal()) {
                    if (resultCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {
                        String orderInfo = NativeManager.getPayResult();
                        DebugLog.log("PaymentReceiver -> onReceive():mycard orderInfo = " + orderInfo);

                        if (orderInfo == null || orderInfo.length() == 0) {
                            showWarningToast();
                        } else {
                            if (AGPHelper.getInstance().getAppsFlyerHelper().isReady()) {
                                appsFlyerParams = new HashMap<String, Object>();
                                appsFlyerParams.put("af_revenue", amount);
                                appsFlyerParams.put("af_currency", AGPHelper.getInstance().getCurrency());
                                appsFlyerParams.put("mycard_purchase", "success");
                                appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
                                appsFlyerParams.put("productId", productId);
                                appsFlyerParams.put("productName", productName);
                                appsFlyerParams.put("extraData", orderInfo);
                            }

                            // MyCard receives only the order string; productId is not checked on
                            // this path.
                            AGSManager.getMyCardHelper().requestPurchase(me, orderInfo);
                        }
                    } else {
                        mEglsProgress.dismiss();
                        closeSelf();
                    }
                } else if (requestCode == ComponentEnums.RequestType.oneStore.ordinal()) {
                    // The OneStore branch continues on response code 0 and needs both a non-empty
                    // order string and productId.
                    if (resultCode == 0) {
                        String orderInfo = NativeManager.getPayResult();
                        DebugLog.log("PaymentReceiver -> onReceive():onestore orderInfo = " + orderInfo);

                        if (orderInfo == null || orderInfo.length() == 0) {
                            showWarningToast();
                        } else {
                            if (productId == null || productId.length() == 0) {
                                showWarningToast();
                            } else {
                                if (AGPHelper.getInstance().getAppsFlyerHelper().isReady()) {
                                    appsFlyerParams = new HashMap<String, Object>();
                                    appsFlyerParams.put("af_revenue", amount);
                                    appsFlyerParams.put("af_currency", AGPHelper.getInstance().getCurrency());
                                    appsFlyerParams.put("onestore_purchase", "success");
                                    appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
                                    appsFlyerParams.put("productId", productId);
                                    appsFlyerParams.put("productName", productName);
                                    appsFlyerParams.put("extraData", orderInfo);
                                }

                                AGSManager.getOneStoreHelper().requestPurchase(me, orderInfo, productId);
                            }
                        }
                    } else {
                        mEglsProgress.dismiss();
                        closeSelf();
                    }
                } else if (requestCode == ComponentEnums.RequestType.gash.ordinal()) {
                    if (resultCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {
                        String orderInfo = NativeManager.getPayResult();
                        DebugLog.log("PaymentReceiver -> onReceive():gash orderInfo = " + orderInfo);

                        if (TextUtils.isEmpty(orderInfo)) {
                            showWarningToast();
                        } else {
                            // The pay result is read again and split on a literal |, escaped
                            // because split takes a regular expression.
                            String resultMsg = NativeManager.getPayResult();
                            String[] arryResultMsg = resultMsg.split("\\|");

                            // At least two parts are needed: "T1|K9" gives trade number T1 and
                            // token K9, while "T1" or "T1|" (split drops trailing empty strings)
                            // gives one part and a warning. Any parts after the second are
                            // ignored.
                            if (arryResultMsg.length > 1) {
                                String cpTradeNo = arryResultMsg[0];
                                String gashToken = arryResultMsg[1];

                                // Unlike the other stores, extraData here holds the trade number
                                // rather than the full pay result.
                                if (AGPHelper.getInstance().getAppsFlyerHelper().isReady()) {
                                    appsFlyerParams = new HashMap<String, Object>();
                                    appsFlyerParams.put("af_revenue", amount);
                                    appsFlyerParams.put("af_currency", AGPHelper.getInstance().getCurrency());
                                    appsFlyerParams.put("gash_purchase", "success");
                                    appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
                                    appsFlyerParams.put("productId", productId);
                                    appsFlyerParams.put("productName", productName);
                                    appsFlyerParams.put("extraData", cpTradeNo);
                                }

                                AGSManager.getGashHelper().requestPurchase(me, cpTradeNo, gashToken);
                            } else {
                                showWarningToast();
                            }
                        }
                    } else {
                        mEglsProgress.dismiss();
                        closeSelf();
                    }
                }
            }
        }
    }
}
