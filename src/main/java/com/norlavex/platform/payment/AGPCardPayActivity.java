/*
 * Collects a card number and password, sends a card payment through NativeManager.cardPay, and
 * reports the outcome to the caller through setResult. The int extra "operationCode" selects one
 * of four ActionType kinds. That kind picks the title, the ChannelGroup card type sent to native
 * code, and which Cancel, Finish or Failed ordinal becomes the result. onCreate must run initData
 * before initViews, because changeUI reads amount and operationCode. The outcome arrives later as
 * a broadcast from NativeManager.onHttpState; PaymentCardReceiver then reads the request action,
 * response code and message from NativeManager and shows a dialog.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.components.ComponentEnums.ActionType;
import com.norlavex.platform.components.ComponentEnums.ChannelGroup;
import com.norlavex.platform.components.ComponentEnums.RequestType;
import com.norlavex.platform.components.ComponentEnums.ResultCode;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.interfaces.OnDialogCallback;
import com.norlavex.support.utils.DialogUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;

public class AGPCardPayActivity extends Activity implements View.OnClickListener {

    /**
     * Points at the most recently created instance. It is set in initData and used by the receiver
     * and the dialog callbacks for toasts, dialogs and setResult.
     */
    private static Activity me;
    private Button btnCardPaySubmit;
    private ImageButton ibCardPayClose;
    private EditText etCardPayNumber, etCardPayPassword;
    private TextView tvCardPayTip, tvCardPayTitle;
    private EglsProgress mEglsProgress;
    private String cardType, amount, productId, cpOrderInfo, number, password;
    /**
     * Holds the ActionType ordinal read from the intent, or -1 when the extra is missing. Any
     * value outside the four card kinds leaves cardType null and sets no result on close.
     */
    private int operationCode;
    private PaymentCardReceiver mPaymentCardReceiver;

    /**
     * 配置界面
     */
    private void changeUI() {
        // When operationCode matches none of the four kinds, the title keeps the layout's own
        // text.
        if (operationCode == ActionType.MobilePay.ordinal()) {
            tvCardPayTitle.setText(getString(ResUtil.getStringId(this, "egls_agp_text_chinamobile")));
        } else if (operationCode == ActionType.UnicomPay.ordinal()) {
            tvCardPayTitle.setText(getString(ResUtil.getStringId(this, "egls_agp_text_chinaunicom")));
        } else if (operationCode == ActionType.TelecomPay.ordinal()) {
            tvCardPayTitle.setText(getString(ResUtil.getStringId(this, "egls_agp_text_chinatelecom")));
        } else if (operationCode == ActionType.JCardPay.ordinal()) {
            tvCardPayTitle.setText(getString(ResUtil.getStringId(this, "egls_agp_text_jcard")));
        }
        // Example: an amount of "30" gives the tip string followed by "30 元". The amount is
        // appended exactly as received, with no formatting.
        tvCardPayTip.setText(getString(ResUtil.getStringId(this, "egls_agp_sys_tip_48")) + amount + " 元");
    }

    /**
     * 关闭自己
     */
    private void closeSelf() {
        finish();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Set first so the receiver, toasts and dialogs can use it even while the views are still
        // being built.
        me = this;

        // 注册监听广播器
        mPaymentCardReceiver = new PaymentCardReceiver();
        // The receiver is registered before the layout is set, so a broadcast can arrive before
        // the views exist. onDestroy undoes this registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlavex.platform.RECEIVER");
        registerReceiver(mPaymentCardReceiver, filter);

        // 获取传入的参数
        productId = getIntent().getStringExtra("productId");
        amount = getIntent().getStringExtra("amount");
        cpOrderInfo = getIntent().getStringExtra("cpOrderInfo");
        operationCode = getIntent().getIntExtra("operationCode", -1);
        // 转换成平台的渠道标识符
        if (operationCode == ActionType.MobilePay.ordinal()) {
            // Maps the kind to the card type string passed to cardPay. Any other operationCode
            // leaves cardType null, which the submit check treats as empty and answers with the
            // warning toast.
            cardType = ChannelGroup.m.toString();
        } else if (operationCode == ActionType.UnicomPay.ordinal()) {
            cardType = ChannelGroup.u.toString();
        } else if (operationCode == ActionType.TelecomPay.ordinal()) {
            cardType = ChannelGroup.t.toString();
        } else if (operationCode == ActionType.JCardPay.ordinal()) {
            cardType = ChannelGroup.j.toString();
        }
        // 实例化加载框
        mEglsProgress = new EglsProgress(this);
        // This one progress instance is shown on submit and dismissed by the warning path, by the
        // receiver's toast path or by the result dialogs.
        mEglsProgress.setMax(1);
        mEglsProgress.setCancelable(false);
        mEglsProgress.setVisibleProgress(false);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        ibCardPayClose = (ImageButton) findViewById(ResUtil.getId(this, "ib_cardpay_close"));
        ibCardPayClose.setOnClickListener(this);

        tvCardPayTitle = (TextView) findViewById(ResUtil.getId(this, "tv_cardpay_title"));
        tvCardPayTip = (TextView) findViewById(ResUtil.getId(this, "tv_cardpay_tip"));

        etCardPayNumber = (EditText) findViewById(ResUtil.getId(this, "et_cardpay_number"));
        etCardPayPassword = (EditText) findViewById(ResUtil.getId(this, "et_cardpay_password"));

        btnCardPaySubmit = (Button) findViewById(ResUtil.getId(this, "btn_cardpay_submit"));
        btnCardPaySubmit.setOnClickListener(this);

        // This must come after the title and tip views are found, since changeUI writes into them.
        changeUI();
    }

    /**
     * Used when required data is missing. It hides the progress shown by the submit click and
     * shows a fixed tip, leaving the form open for another try.
     */
    private void showWarningToast() {
        mEglsProgress.dismiss();
        LogUtil.toast(me, me.getString(ResUtil.getStringId(this, "egls_agp_sys_tip_45")));
    }

    /*
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // The close button records the Cancel ordinal for the current kind, then finishes. With an
        // unknown kind no result is set, so the caller receives RESULT_CANCELED.
        if (v.equals(ibCardPayClose)) {
            if (operationCode == ActionType.MobilePay.ordinal()) {
                setResult(ActionType.MobilePayCancel.ordinal());
            } else if (operationCode == ActionType.UnicomPay.ordinal()) {
                setResult(ActionType.UnicomPayCancel.ordinal());
            } else if (operationCode == ActionType.TelecomPay.ordinal()) {
                setResult(ActionType.TelecomPayCancel.ordinal());
            } else if (operationCode == ActionType.JCardPay.ordinal()) {
                setResult(ActionType.JCardPayCancel.ordinal());
            }
            closeSelf();
        } else if (v.equals(btnCardPaySubmit)) {
            // Number and password are read fresh on each click, and the checks below show a
            // separate tip when either one is empty.
            number = etCardPayNumber.getText().toString();
            password = etCardPayPassword.getText().toString();
            if (TextUtils.isEmpty(number)) {
                LogUtil.toast(me, me.getString(ResUtil.getStringId(this, "egls_agp_sys_tip_46")));
            } else if (TextUtils.isEmpty(password)) {
                LogUtil.toast(me, me.getString(ResUtil.getStringId(this, "egls_agp_sys_tip_47")));
            } else {
                // When NativeManager.isLogin() is false the click does nothing at all: no toast
                // and no progress.
                if (NativeManager.isLogin()) {
                    mEglsProgress.setCancelable(false);
                    // The progress is shown before the remaining checks, so every branch below
                    // that stops early dismisses it through showWarningToast.
                    mEglsProgress.show();
                    // productId, amount and cardType all come from the intent. If any of them is
                    // empty, for example when an unknown operationCode has left cardType null, the
                    // payment stops here.
                    if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(amount) || TextUtils.isEmpty(cardType)
                            || TextUtils.isEmpty(number) || TextUtils.isEmpty(password)) {
                        showWarningToast();
                    } else {
                        // cpOrderInfo is required only when EglsBase.isIncludeAGM is false.
                        // Otherwise cardPay is called even with an empty or null order string.
                        if (!EglsBase.isIncludeAGM) {
                            if (!TextUtils.isEmpty(cpOrderInfo)) {
                                // The outcome is not returned by this call. It arrives later
                                // through PaymentCardReceiver, and the progress stays visible
                                // until then.
                                NativeManager.cardPay(productId, amount, cpOrderInfo, cardType, number, password);
                            } else {
                                showWarningToast();
                            }
                        } else {
                            NativeManager.cardPay(productId, amount, cpOrderInfo, cardType, number, password);
                        }
                    }
                }
            }
        }
    }

    /*
     * 页面创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.log("AGPCardPayActivity -> onCreate()");
        super.onCreate(savedInstanceState);
        // initData runs before setContentView, so amount and operationCode are set before
        // initViews calls changeUI.
        initData();
        setContentView(ResUtil.getLayoutId(this, "egls_agp_cardpay_layout"));
        initViews();
    }

    /*
     * 页面销毁
     */
    @Override
    protected void onDestroy() {
        DebugLog.log("AGPCardPayActivity -> onDestroy()");
        super.onDestroy();
        // Removes the receiver added in initData, so broadcasts stop reaching a screen that has
        // been destroyed.
        if (mPaymentCardReceiver != null) {
            unregisterReceiver(mPaymentCardReceiver);
        }
    }

    /*
     * 控制KEYCODE_BACK键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled here; repeats from a held key go to
        // the default handling. It records the same Cancel result as the close button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (operationCode == ActionType.MobilePay.ordinal()) {
                setResult(ActionType.MobilePayCancel.ordinal());
            } else if (operationCode == ActionType.UnicomPay.ordinal()) {
                setResult(ActionType.UnicomPayCancel.ordinal());
            } else if (operationCode == ActionType.TelecomPay.ordinal()) {
                setResult(ActionType.TelecomPayCancel.ordinal());
            } else if (operationCode == ActionType.JCardPay.ordinal()) {
                setResult(ActionType.JCardPayCancel.ordinal());
            }
            closeSelf();
            // Returning true consumes the event, so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 页面暂停处理
     */
    @Override
    protected void onPause() {
        DebugLog.log("AGPCardPayActivity -> onPause()");
        super.onPause();
        overridePendingTransition(0, 0);
    }

    /**
     * 接收卡支付请求结果的广播
     */
    private class PaymentCardReceiver extends BroadcastReceiver {
        /**
         * Called for each broadcast on the shared action. The outcome is chosen from the state
         * extra and from values read back out of NativeManager.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Defaults to 0 when the extra is absent. NativeManager.onHttpState sends only 2 or 3,
            // so in that flow state 2 takes the toast path and state 3 takes the dialog path.
            int stateCode = intent.getIntExtra("stateCode", 0);
            DebugLog.log("PaymentCardReceiver -> onReceive():stateCode = " + stateCode);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);
            if (stateCode == 2 || stateCode == 0) {
                mEglsProgress.dismiss();
                // Hides the progress and shows a fixed tip. No result is set and the form stays
                // open.
                LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")));
            } else {
                // The outcome is not carried in the intent. It is read from native state, so these
                // getters must reflect the card request that just finished.
                int requestCode = NativeManager.getPassportRequestAction();
                DebugLog.log("PaymentCardReceiver -> onReceive():requestCode = " + requestCode);
                AGPDebugUtil.printInfo("requestCode = " + requestCode);
                int resultCode = NativeManager.getPassportResponse();
                DebugLog.log("PaymentCardReceiver -> onReceive():resultCode = " + resultCode);
                AGPDebugUtil.printInfo("resultCode = " + resultCode);
                // When the last request was not a card request, nothing is shown and the progress
                // stays visible.
                if (requestCode == RequestType.card.ordinal()) {
                    if (resultCode == ResultCode.SUCCESS.ordinal()) {
                        String message = NativeManager.getPassportMessage();
                        String title = getString(ResUtil.getStringId(me, "egls_agp_dialog_text_1"));
                        String confirmButton = getString(ResUtil.getStringId(me, "egls_agp_dialog_text_2"));
                        // me is the dialog's context, so the dialog attaches to the latest
                        // instance. Its confirm button records the Finish ordinal, hides the
                        // progress and finishes the screen.
                        DialogUtil.showDialog(me, title, message, confirmButton, new OnDialogCallback() {
                            @Override
                            public void dialogCallBack(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (operationCode == ActionType.MobilePay.ordinal()) {
                                    me.setResult(ActionType.MobilePayFinish.ordinal());
                                } else if (operationCode == ActionType.UnicomPay.ordinal()) {
                                    me.setResult(ActionType.UnicomPayFinish.ordinal());
                                } else if (operationCode == ActionType.TelecomPay.ordinal()) {
                                    me.setResult(ActionType.TelecomPayFinish.ordinal());
                                } else if (operationCode == ActionType.JCardPay.ordinal()) {
                                    me.setResult(ActionType.JCardPayFinish.ordinal());
                                }
                                mEglsProgress.dismiss();
                                closeSelf();
                            }
                        });
                    } else {
                        // On failure the Failed ordinal is recorded but the screen stays open for
                        // another try. A later close or back press replaces that result with the
                        // Cancel ordinal.
                        final String message = NativeManager.getPassportMessage();
                        String title = getString(ResUtil.getStringId(me, "egls_agp_dialog_text_1"));
                        String confirmButton = getString(ResUtil.getStringId(me, "egls_agp_dialog_text_2"));
                        DialogUtil.showDialog(me, title, message, confirmButton, new OnDialogCallback() {
                            @Override
                            public void dialogCallBack(DialogInterface dialog, int which) {
                                if (operationCode == ActionType.MobilePay.ordinal()) {
                                    me.setResult(ActionType.MobilePayFailed.ordinal());
                                } else if (operationCode == ActionType.UnicomPay.ordinal()) {
                                    me.setResult(ActionType.UnicomPayFailed.ordinal());
                                } else if (operationCode == ActionType.TelecomPay.ordinal()) {
                                    me.setResult(ActionType.TelecomPayFailed.ordinal());
                                } else if (operationCode == ActionType.JCardPay.ordinal()) {
                                    me.setResult(ActionType.JCardPayFailed.ordinal());
                                }
                                mEglsProgress.dismiss();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        }
    }

}
