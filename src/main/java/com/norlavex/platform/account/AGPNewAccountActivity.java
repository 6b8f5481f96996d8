/*
 * Runs one screen that creates an account by mobile number or mail with a verification code, or
 * binds a mobile number or mail to the current account. initData turns the generic Register or
 * Bind request into a mobile or mail variant, and changeUI sets up the screen for that mode and
 * the server region on each resume. onClick checks the inputs, starts the resend countdown and
 * sends code, register or bind requests through NativeManager. Results come back as broadcasts
 * handled by NewAccountReceiver, which reads the last request and response from NativeManager,
 * then logs in, saves the bound account locally or shows the returned message. operationCode,
 * mAGPPlayer, isSend and the countdown timer are shared between the click handler, the receiver
 * and the timer.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.ComponentEnums;
import com.norlavex.platform.components.ComponentEnums.ActionType;
import com.norlavex.platform.components.ComponentEnums.RequestType;
import com.norlavex.platform.components.ComponentEnums.ResultCode;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.interfaces.AGPProcessListener;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.player.PayInfo;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

/**
 * Every clickable view uses this activity as its listener, so onClick works out which one was
 * pressed by comparing the view with the stored fields.
 */
public class AGPNewAccountActivity extends Activity implements View.OnClickListener {

    /**
     * Set to the current instance in initData and used as the Context for toasts and resource
     * lookups, including from the receiver and timer callbacks.
     */
    private static Activity me = null;

    /**
     * Passed to AGPHelper.login after a successful registration; only cancel and error close the
     * wait dialog here, and onFinish does nothing.
     */
    private AGPProcessListener mAGPProcessListener = null;
    /**
     * Registered in initData and unregistered in onDestroy when it is non-null.
     */
    private NewAccountReceiver mNewAccountReceiver = null;

    /**
     * Built up across steps: confirm sets the account and password, then the receiver adds the
     * mobile or mail, the account type and, for binds, the stored login fields, before login or
     * save.
     */
    private PayInfo mAGPPlayer = null;

    /**
     * Blocking wait dialog that cannot be cancelled; it is shown on confirm and closed by the
     * receiver or by mAGPProcessListener.
     */
    private EglsProgress mEglsProgress = null;
    /**
     * Resend countdown for the verification-code button, started on each accepted get-code click.
     */
    private NewAccountCDT mNewAccountCDT = null;

    private ConstraintLayout clNewAccountRoot;
    private ConstraintLayout clNewAccountFrame;

    private ImageButton ibNewAccountClose;

    private ImageView ivNewAccountInputFirst;
    private EditText etNewAccountInputFirst;
    private ImageView ivNewAccountInputSecond;
    private EditText etNewAccountInputSecond;
    private EditText etNewAccountInputThird;
    private EglsAutoScaleMinSizeTextView asmstvNewAccountGetVerifyCode;

    private ImageButton ibNewAccountCheck;
    private TextView tvNewAccountAgreement;
    private Button btnNewAccountConfirm;
    private Button btnNewAccountOtherWay;

    /**
     * The fourth and fifth inputs take a name and an ID number; changeUI shows them and onClick
     * reads them only in government mode on the CN server.
     */
    private ImageView ivNewAccountInputFourth;
    private EditText etNewAccountInputFourth;
    private ImageView ivNewAccountInputFifth;
    private EditText etNewAccountInputFifth;

    /**
     * These are copied from the inputs on every relevant click, so they always hold the latest
     * text and not a cached earlier value.
     */
    private String userAccount;
    private String verifyCode;
    private String password;
    /**
     * Read only when PlatformConfig.isGovernment() is true; otherwise they keep their earlier
     * value, which starts as null, and are never checked.
     */
    private String userName;
    private String userIDCardNumber;

    /**
     * Holds an ActionType ordinal. -1 means no extra was passed, and any value outside the four
     * mobile and mail variants makes most branches below do nothing.
     */
    private int operationCode = -1;
    /**
     * Reused by changeUI to copy the root layout's constraints, change the frame height and write
     * them back.
     */
    private ConstraintSet rootConstraintSet = new ConstraintSet();

    /**
     * True once the native layer confirms a code was sent; while it is true get-code clicks are
     * ignored. It is cleared when the timer finishes or a send fails.
     */
    private boolean isSend = false;
    /**
     * Set after a successful queryAccount result; the back key is then consumed without closing or
     * navigating.
     */
    private boolean isLogin = false;
    /**
     * Starts checked, matching the default icon the layout is expected to show; toggled by
     * ibNewAccountCheck.
     */
    private boolean isAgreementChecked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // initData runs before setContentView because it only sets up data, the receiver and the
        // timer. initViews needs the inflated layout, and changeUI runs later in onResume, once
        // the views exist.
        DebugLog.log("AGPNewAccountActivity -> onCreate()");

        super.onCreate(savedInstanceState);

        this.initData();

        this.setContentView(ResUtil.getLayoutId(this, "egls_agp_newaccount_layout"));

        this.initViews();
    }

    @Override
    protected void onDestroy() {

        DebugLog.log("AGPNewAccountActivity -> onDestroy()");

        super.onDestroy();

        // The timer is cancelled so its pending ticks stop updating the button after the activity
        // is destroyed.
        if (this.mNewAccountReceiver != null) {
            this.unregisterReceiver(this.mNewAccountReceiver);
        }
        this.mNewAccountCDT.cancel();
    }

    /**
     * Back presses with repeat count 0 are always consumed, even when nothing happens (isLogin
     * set, or an unknown operationCode), so the system never closes the screen itself. Held-key
     * repeats go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (!this.isLogin) {
                // Register modes go to AGPLoggedinActivity when the database has a last-used
                // account and to AGPIndexActivity otherwise; bind modes just close, returning to
                // whatever opened this screen.
                if ((this.operationCode == ActionType.RegisterMobile.ordinal()) || (this.operationCode == ActionType.RegisterEmail.ordinal())) {
                    // The database helper is opened and closed within this branch, before the new
                    // activity starts.
                    AgpDatabaseManager agpDatabaseManager = new AgpDatabaseManager(this);
                    Intent intent;
                    if (agpDatabaseManager.isLastHaveData()) {
                        intent = new Intent(this, AGPLoggedinActivity.class);
                    } else {
                        intent = new Intent(this, AGPIndexActivity.class);
                    }
                    agpDatabaseManager.close();
                    this.startActivity(intent);
                    this.closeSelf();
                } else if ((this.operationCode == ActionType.BindMobile.ordinal()) || (this.operationCode == ActionType.BindEmail.ordinal())) {
                    this.closeSelf();
                }
            }
            r = true;
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;
    }

    @Override
    protected void onPause() {

        DebugLog.log("AGPNewAccountActivity -> onPause()");

        super.onPause();

        // Turns off the transition animation whenever the screen is paused, for example when
        // finishing or opening the agreement page.
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {

        DebugLog.log("AGPNewAccountActivity -> onResume()");

        super.onResume();

        // Runs on every resume, so icons, hints and region layout are set again after returning
        // from another activity, such as the agreement page.
        this.changeUI();
    }

    /**
     * Stores this instance in me, resolves the mode, and creates the dialog, listener, receiver,
     * player object and timer. The views do not exist yet, so nothing here may touch them.
     */
    private void initData() {

        me = this;

        // A missing extra gives -1. Register becomes RegisterMobile on the CN server and
        // RegisterEmail elsewhere, and Bind becomes BindMobile or BindEmail the same way; values
        // that are already concrete pass through unchanged.
        this.operationCode = this.getIntent().getIntExtra("operationCode", -1);
        if (this.operationCode == ActionType.Register.ordinal()) {
            if (PlatformConfig.isCnServer()) {
                this.operationCode = ActionType.RegisterMobile.ordinal();
            } else {
                this.operationCode = ActionType.RegisterEmail.ordinal();
            }
        } else if (this.operationCode == ActionType.Bind.ordinal()) {
            if (PlatformConfig.isCnServer()) {
                this.operationCode = ActionType.BindMobile.ordinal();
            } else {
                this.operationCode = ActionType.BindEmail.ordinal();
            }
        }

        // Set up as a wait dialog with a maximum of 1 that cannot be dismissed by the user.
        this.mEglsProgress = new EglsProgress(this);
        this.mEglsProgress.setMax(1);
        this.mEglsProgress.setCancelable(false);
        this.mEglsProgress.setVisibleProgress(false);

        this.mAGPProcessListener = new AGPProcessListener() {

            @Override
            public void onCancel(Bundle bundle) {

                AGPNewAccountActivity.this.mEglsProgress.dismiss();
            }

            @Override
            public void onError(Bundle bundle) {

                AGPNewAccountActivity.this.mEglsProgress.dismiss();
            }

            @Override
            public void onFinish(Bundle bundle) {

            }
        };

        // All native results for this screen arrive on this single action; the receiver tells them
        // apart by asking NativeManager which request finished.
        this.mNewAccountReceiver = new NewAccountReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlavex.platform.RECEIVER");
        // From Android 13 (TIRAMISU) an export flag can be passed; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out of this receiver. Older versions use the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.mNewAccountReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.mNewAccountReceiver, intentFilter);
        }

        this.mAGPPlayer = new PayInfo();

        // 60000 ms in total with a 1000 ms tick, so the button counts down about 59 to 0 seconds
        // before onFinish unlocks it.
        this.mNewAccountCDT = new NewAccountCDT(60000, 1000);
    }

    /**
     * Views are found by resource name through ResUtil at run time. Only the close, get-code,
     * checkbox, agreement, confirm and other-way views get click listeners; the input icons and
     * text fields get none.
     */
    private void initViews() {

        this.clNewAccountRoot = this.findViewById(ResUtil.getId(this, "cl_newaccount_root"));
        this.clNewAccountFrame = this.findViewById(ResUtil.getId(this, "cl_newaccount_frame"));

        this.ibNewAccountClose = this.findViewById(ResUtil.getId(this, "ib_newaccount_close"));
        this.ibNewAccountClose.setOnClickListener(this);

        this.ivNewAccountInputFirst = this.findViewById(ResUtil.getId(this, "iv_newaccount_input_first"));
        this.etNewAccountInputFirst = this.findViewById(ResUtil.getId(this, "et_newaccount_input_first"));
        this.ivNewAccountInputSecond = this.findViewById(ResUtil.getId(this, "iv_newaccount_input_second"));
        this.etNewAccountInputSecond = this.findViewById(ResUtil.getId(this, "et_newaccount_input_second"));
        this.etNewAccountInputThird = this.findViewById(ResUtil.getId(this, "et_newaccount_input_third"));

        this.asmstvNewAccountGetVerifyCode = this.findViewById(ResUtil.getId(this, "asmstv_newaccount_get_verifycode"));
        this.asmstvNewAccountGetVerifyCode.setOnClickListener(this);

        this.ibNewAccountCheck = this.findViewById(ResUtil.getId(this, "ib_newaccount_check"));
        this.ibNewAccountCheck.setOnClickListener(this);

        this.tvNewAccountAgreement = this.findViewById(ResUtil.getId(this, "tv_newaccount_agreement"));
        this.tvNewAccountAgreement.setOnClickListener(this);

        this.btnNewAccountConfirm = this.findViewById(ResUtil.getId(this, "btn_newaccount_confirm"));
        this.btnNewAccountConfirm.setOnClickListener(this);

        this.btnNewAccountOtherWay = this.findViewById(ResUtil.getId(this, "btn_newaccount_otherway"));
        this.btnNewAccountOtherWay.setOnClickListener(this);

        this.ivNewAccountInputFourth = this.findViewById(ResUtil.getId(this, "iv_newaccount_input_fourth"));
        this.etNewAccountInputFourth = this.findViewById(ResUtil.getId(this, "et_newaccount_input_fourth"));
        this.ivNewAccountInputFifth = this.findViewById(ResUtil.getId(this, "iv_newaccount_input_fifth"));
        this.etNewAccountInputFifth = this.findViewById(ResUtil.getId(this, "et_newaccount_input_fifth"));
    }

    /**
     * Sets the input icons for mobile or mail, then the region layout, then the first input's hint
     * and the other-way label for the current mode. Mobile modes use kr_117_1 and kr_112_1; mail
     * modes use kr_114_1 and kr_118_1.
     */
    private void changeUI() {

        if ((this.operationCode == ActionType.RegisterMobile.ordinal()) || (this.operationCode == ActionType.BindMobile.ordinal())) {
            this.ivNewAccountInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_117_1"));
            this.ivNewAccountInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_112_1"));
        } else if ((this.operationCode == ActionType.RegisterEmail.ordinal()) || (this.operationCode == ActionType.BindEmail.ordinal())) {
            this.ivNewAccountInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_114_1"));
            this.ivNewAccountInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_118_1"));
        }

        if (PlatformConfig.isCnServer()) {

            if (PlatformConfig.isGovernment()) {

                // The current constraints are cloned first so that applyTo keeps every other
                // constraint and changes only the frame height to the egls_agp_dp_300 dimension.
                this.rootConstraintSet.clone(this.clNewAccountRoot);

                this.rootConstraintSet.constrainHeight(this.clNewAccountFrame.getId(), this.getResources().getDimensionPixelSize(ResUtil.getDimenId(this, "egls_agp_dp_300")));

                this.rootConstraintSet.applyTo(this.clNewAccountRoot);

                this.clNewAccountFrame.setBackgroundResource(ResUtil.getDrawableId(this, "kr_116_2"));

                // In government mode switching between mobile and mail is not offered, and the
                // name and ID inputs are shown instead.
                this.btnNewAccountOtherWay.setVisibility(View.GONE);

                this.ivNewAccountInputFourth.setVisibility(View.VISIBLE);
                this.etNewAccountInputFourth.setVisibility(View.VISIBLE);
                this.ivNewAccountInputFifth.setVisibility(View.VISIBLE);
                this.etNewAccountInputFifth.setVisibility(View.VISIBLE);

            } else {
                this.btnNewAccountOtherWay.setVisibility(View.VISIBLE);
            }
        } else if (PlatformConfig.isTwServer()) {
            // The TW server replaces the agreement text and hides the other-way button; all other
            // non-CN regions just hide the button.
            this.tvNewAccountAgreement.setText(ResUtil.getStringId(this, "egls_agp_agreement_text_tw1"));
            this.btnNewAccountOtherWay.setVisibility(View.GONE);
        } else {
            this.btnNewAccountOtherWay.setVisibility(View.GONE);
        }

        if (this.operationCode == ActionType.RegisterMobile.ordinal()) {
            this.etNewAccountInputFirst.setHint(this.getString(ResUtil.getStringId(this, "egls_agp_newaccount_hint_1")));
            // The label joins egls_agp_newaccount_text_8 with a mode-specific second string. For
            // example, RegisterMobile appends text_10 and RegisterEmail appends text_9.
            this.btnNewAccountOtherWay.setText(this.getString(ResUtil.getStringId(this, "egls_agp_newaccount_text_8")) +
                    this.getString(ResUtil.getStringId(this, "egls_agp_newaccount_text_10")));
        } else if (this.operationCode == ActionType.RegisterEmail.ordinal()) {
            this.etNewAccountInputFirst.setHint(this.getString(ResUtil.getStringId(this, "egls_agp_newaccount_hint_4")));
            this.btnNewAccountOtherWay.setText(this.getString(ResUtil.getStringId(this, "egls_agp_newaccount_text_8")) +
                    this.getString(ResUtil.getStringId(this, "egls_agp_newaccount_text_9")));
        } else if (this.operationCode == ActionType.BindMobile.ordinal()) {
            this.etNewAccountInputFirst.setHint(this.getString(ResUtil.getStringId(this, "egls_agp_newaccount_hint_1")));
            this.btnNewAccountOtherWay.setText(this.getString(ResUtil.getStringId(this, "egls_agp_newaccount_text_8")) +
                    this.getString(ResUtil.getStringId(this, "egls_agp_newaccount_text_2")));
        } else if (this.operationCode == ActionType.BindEmail.ordinal()) {
            this.etNewAccountInputFirst.setHint(this.getString(ResUtil.getStringId(this, "egls_agp_newaccount_hint_4")));
            this.btnNewAccountOtherWay.setText(this.getString(ResUtil.getStringId(this, "egls_agp_newaccount_text_8")) +
                    this.getString(ResUtil.getStringId(this, "egls_agp_newaccount_text_1")));
        }
    }

    @Override
    public void onClick(View view) {

        if (view.equals(this.asmstvNewAccountGetVerifyCode)) {

            // The account is read before the isSend check, so the field is refreshed even when the
            // click is then ignored.
            this.userAccount = this.etNewAccountInputFirst.getText().toString();

            if (!this.isSend) {
                // An empty account shows a tip chosen by mode (tip_17 to tip_20). A wrong phone or
                // mail format shows tip_21 or tip_22, and no request is sent.
                if (TextUtils.isEmpty(this.userAccount)) {

                    if (this.operationCode == ActionType.RegisterMobile.ordinal()) {
                        LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_17")));
                    } else if (this.operationCode == ActionType.RegisterEmail.ordinal()) {
                        LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_18")));
                    } else if (this.operationCode == ActionType.BindMobile.ordinal()) {
                        LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_19")));
                    } else if (this.operationCode == ActionType.BindEmail.ordinal()) {
                        LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_20")));
                    }
                } else if ((this.operationCode == ActionType.RegisterMobile.ordinal()) || (this.operationCode == ActionType.BindMobile.ordinal())) {
                    if (!FormatUtil.isPhoneNumber(this.userAccount)) {
                        LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_21")));
                    } else {
                        // The countdown starts before the native request so the button locks right
                        // away. If sending fails, the receiver ends the countdown early.
                        this.mNewAccountCDT.start();

                        if (this.operationCode == ActionType.RegisterMobile.ordinal()) {
                            NativeManager.requestEglsMobileVerifyForRegister(this.userAccount);
                        } else if (this.operationCode == ActionType.BindMobile.ordinal()) {
                            NativeManager.requestEglsMobileVerifyForBind(this.userAccount);
                        }
                    }
                } else if ((this.operationCode == ActionType.RegisterEmail.ordinal()) || (this.operationCode == ActionType.BindEmail.ordinal())) {
                    if (!FormatUtil.isEmail(this.userAccount)) {
                        LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_22")));
                    } else {
                        this.mNewAccountCDT.start();

                        if (this.operationCode == ActionType.RegisterEmail.ordinal()) {
                            NativeManager.requestEglsMailVerifyForRegister(this.userAccount);
                        } else if (this.operationCode == ActionType.BindEmail.ordinal()) {
                            NativeManager.requestEglsMailVerifyForBind(this.userAccount);
                        }
                    }
                }
            }
        } else if (view.equals(this.ibNewAccountCheck)) {
            // Toggles the agreement flag. kr_39 is shown when unchecked and kr_40 when checked.
            if (this.isAgreementChecked) {
                this.isAgreementChecked = false;
                this.ibNewAccountCheck.setImageResource(ResUtil.getDrawableId(this, "kr_39"));
            } else {
                this.isAgreementChecked = true;
                this.ibNewAccountCheck.setImageResource(ResUtil.getDrawableId(this, "kr_40"));
            }
        } else if (view.equals(this.btnNewAccountConfirm)) {

            // Confirm always rereads the three main inputs, so edits made after an earlier failed
            // attempt are used.
            this.userAccount = this.etNewAccountInputFirst.getText().toString();
            this.verifyCode = this.etNewAccountInputSecond.getText().toString();
            this.password = this.etNewAccountInputThird.getText().toString();

            if (PlatformConfig.isGovernment()) {
                this.userName = this.etNewAccountInputFourth.getText().toString();
                this.userIDCardNumber = this.etNewAccountInputFifth.getText().toString();
            }

            // Only the first failed check shows a tip, in this order: empty account, format, empty
            // code, empty password, agreement, then the government checks. For example, with an
            // empty code and an empty password, only tip_11 appears.
            if (TextUtils.isEmpty(this.userAccount)) {

                if (this.operationCode == ActionType.RegisterMobile.ordinal()) {
                    LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_17")));
                } else if (this.operationCode == ActionType.RegisterEmail.ordinal()) {
                    LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_18")));
                } else if (this.operationCode == ActionType.BindMobile.ordinal()) {
                    LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_19")));
                } else if (this.operationCode == ActionType.BindEmail.ordinal()) {
                    LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_20")));
                }
            } else if (((this.operationCode == ActionType.RegisterMobile.ordinal()) || (this.operationCode == ActionType.BindMobile.ordinal()))
                    && (!FormatUtil.isPhoneNumber(this.userAccount))) {
                LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_21")));
            } else if (((this.operationCode == ActionType.RegisterEmail.ordinal()) || (this.operationCode == ActionType.BindEmail.ordinal()))
                    && (!FormatUtil.isEmail(this.userAccount))) {
                LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_22")));
            } else {
                if (TextUtils.isEmpty(this.verifyCode)) {
                    LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_11")));
                } else if (TextUtils.isEmpty(this.password)) {
                    LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_2")));
                } else if (!this.isAgreementChecked) {

                    String s;
                    // The unchecked-agreement message uses the TW agreement text on the TW server
                    // and tip_27 everywhere else.
                    if (PlatformConfig.isTwServer()) {
                        s = this.getString(ResUtil.getStringId(this, "egls_agp_agreement_text_tw2"));
                    } else {
                        s = this.getString(ResUtil.getStringId(this, "egls_agp_sys_tip_27"));
                    }
                    LogUtil.toast(AGPNewAccountActivity.me, s);
                } else {
                    // The government checks return early from onClick: empty name (tip_62), empty
                    // ID (tip_63), a name that fails isChineseName (tip_64), then a false result
                    // from isInvalidIDCardNumber (tip_65).
                    if (PlatformConfig.isGovernment()) {
                        if (TextUtils.isEmpty(this.userName)) {
                            LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_62")));
                            return;
                        }
                        if (TextUtils.isEmpty(this.userIDCardNumber)) {
                            LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_63")));
                            return;
                        }
                        if (!FormatUtil.isChineseName(this.userName)) {
                            LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_64")));
                            return;
                        }
                        if (!FormatUtil.isInvalidIDCardNumber(this.userIDCardNumber)) {
                            LogUtil.toast(AGPNewAccountActivity.me, this.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_65")));
                            return;
                        }
                    }

                    // The dialog stays up until a receiver branch or mAGPProcessListener closes
                    // it.
                    this.mEglsProgress.show();

                    // The entered password is stored as the user password; later success handlers
                    // copy the account into the mobile or mail field.
                    this.mAGPPlayer.setUserAccount(this.userAccount, true);
                    this.mAGPPlayer.setUserPassword(this.password, true);

                    if (this.operationCode == ActionType.RegisterMobile.ordinal()) {
                        NativeManager.requestEglsMobileRegister(this.userAccount, this.password, this.verifyCode);
                    } else if (this.operationCode == ActionType.RegisterEmail.ordinal()) {
                        NativeManager.requestEglsMailRegister(this.userAccount, this.password, this.verifyCode);
                    } else if (this.operationCode == ActionType.BindMobile.ordinal()) {
                        // Bind requests pass an empty string as their fourth argument.
                        NativeManager.requestEglsMobileBind(this.userAccount, this.password, this.verifyCode, "");
                    } else if (this.operationCode == ActionType.BindEmail.ordinal()) {
                        NativeManager.requestEglsMailBind(this.userAccount, this.password, this.verifyCode, "");
                    }
                }
            }
        } else if (view.equals(this.btnNewAccountOtherWay)) {

            // Swaps mobile and mail within the same kind of action, for example RegisterMobile to
            // RegisterEmail and BindEmail to BindMobile, and updates the two input icons to match.
            if (this.operationCode == ActionType.RegisterMobile.ordinal()) {
                this.operationCode = ActionType.RegisterEmail.ordinal();
                this.ivNewAccountInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_114_1"));
                this.ivNewAccountInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_118_1"));
            } else if (this.operationCode == ActionType.RegisterEmail.ordinal()) {
                this.operationCode = ActionType.RegisterMobile.ordinal();
                this.ivNewAccountInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_117_1"));
                this.ivNewAccountInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_112_1"));
            } else if (this.operationCode == ActionType.BindMobile.ordinal()) {
                this.operationCode = ActionType.BindEmail.ordinal();
                this.ivNewAccountInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_114_1"));
                this.ivNewAccountInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_118_1"));
            } else if (this.operationCode == ActionType.BindEmail.ordinal()) {
                this.operationCode = ActionType.BindMobile.ordinal();
                this.ivNewAccountInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_117_1"));
                this.ivNewAccountInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_112_1"));
            }

            // The three main inputs are cleared so an account typed for one channel is not reused
            // for the other; changeUI then sets the new hint and label.
            this.etNewAccountInputFirst.setText("");
            this.etNewAccountInputSecond.setText("");
            this.etNewAccountInputThird.setText("");

            this.changeUI();
        } else if (view.equals(this.tvNewAccountAgreement)) {
            // hide_root_bg is set to true for the agreement screen opened on top of this one.
            Intent intent = new Intent(this, AGPAgreementActivity.class);
            intent.putExtra("hide_root_bg", true);
            this.startActivity(intent);
        } else if (view.equals(this.ibNewAccountClose)) {

            // Same navigation as the back key, but here isLogin is not checked.
            if ((this.operationCode == ActionType.RegisterMobile.ordinal()) || (this.operationCode == ActionType.RegisterEmail.ordinal())) {
                AgpDatabaseManager agpDatabaseManager = new AgpDatabaseManager(this);
                Intent intent;
                if (agpDatabaseManager.isLastHaveData()) {
                    intent = new Intent(this, AGPLoggedinActivity.class);
                } else {
                    intent = new Intent(this, AGPIndexActivity.class);
                }
                agpDatabaseManager.close();
                this.startActivity(intent);
                this.closeSelf();
            } else if ((this.operationCode == ActionType.BindMobile.ordinal()) || (this.operationCode == ActionType.BindEmail.ordinal())) {
                this.closeSelf();
            }
        }
    }

    /**
     * The single exit point used by navigation and by a successful bind.
     */
    private void closeSelf() {

        this.finish();
    }

    /**
     * Handles every broadcast on the platform action. The stateCode extra decides between a
     * generic failure and a detailed result, and the detailed result is read from NativeManager,
     * not from the intent.
     */
    private class NewAccountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing stateCode reads as 0 and so takes the failure path below, like an explicit
            // 0 or 2.
            int stateCode = intent.getIntExtra("stateCode", 0);

            DebugLog.log("NewAccountReceiver -> onReceive():stateCode = " + stateCode);

            AGPDebugUtil.printInfo("stateCode = " + stateCode);

            if ((stateCode == 2) || (stateCode == 0)) {
                AGPNewAccountActivity.this.mEglsProgress.dismiss();
                // On this path the dialog is closed and the tip_5 message is shown, whatever
                // request was pending.
                LogUtil.toast(AGPNewAccountActivity.me, AGPNewAccountActivity.me.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_5")));
            } else {
                // The request type and response code are read from the native layer's most recent
                // passport exchange and compared with RequestType ordinals below.
                int requestCode = NativeManager.getPassportRequestAction();

                DebugLog.log("NewAccountReceiver -> onReceive():requestCode = " + requestCode);

                AGPDebugUtil.printInfo("requestCode = " + requestCode);

                int resultCode = NativeManager.getPassportResponse();

                DebugLog.log("NewAccountReceiver -> onReceive():resultCode = " + resultCode);

                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                // Both code-send request types end the same way. On success (0), isSend is set so
                // more get-code clicks are ignored until the timer ends.
                if ((requestCode == RequestType.sendMobileRegisterAuthCode.ordinal()) || (requestCode == RequestType.sendMobileAuthCode.ordinal())) {
                    if (resultCode == 0) {
                        AGPNewAccountActivity.this.isSend = true;

                        AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_16")));
                    } else {
                        // onFinish is called directly to unlock the button and clear isSend at
                        // once, and cancel stops later ticks that would lock it again; then the
                        // native message is shown.
                        AGPNewAccountActivity.this.mNewAccountCDT.onFinish();
                        AGPNewAccountActivity.this.mNewAccountCDT.cancel();
                        AGPNewAccountActivity.this.isSend = false;

                        LogUtil.toast(AGPNewAccountActivity.me, NativeManager.getPassportMessage());
                    }
                } else if ((requestCode == RequestType.sendMailRegisterAuthCode.ordinal()) || (requestCode == RequestType.sendMailAuthCode.ordinal())) {
                    if (resultCode == 0) {
                        AGPNewAccountActivity.this.isSend = true;

                        AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_12")));
                    } else {
                        AGPNewAccountActivity.this.mNewAccountCDT.onFinish();
                        AGPNewAccountActivity.this.mNewAccountCDT.cancel();
                        AGPNewAccountActivity.this.isSend = false;

                        LogUtil.toast(AGPNewAccountActivity.me, NativeManager.getPassportMessage());
                    }
                } else if (requestCode == RequestType.registerMobile.ordinal()) {
                    if (resultCode == 0) {
                        AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_28")));

                        // On mobile registration the account (the mobile) is copied into the mobile
                        // field; the mail branch copies it into the mail field instead, and
                        // login reads the player built here.
                        AGPNewAccountActivity.this.mAGPPlayer.setMobile(AGPNewAccountActivity.this.mAGPPlayer.getUserAccount(), false);
                        // The account type is stored as the string form of the LoginChannel.EGLS
                        // ordinal, for example "0" if it is the first constant.
                        AGPNewAccountActivity.this.mAGPPlayer.setAccountType(ComponentEnums.LoginChannel.EGLS.ordinal() + "");

                        AGPHelper.getInstance().login(AGPNewAccountActivity.me, false, AGPNewAccountActivity.this.mAGPPlayer, AGPNewAccountActivity.this.mAGPProcessListener);
                    } else {
                        AGPNewAccountActivity.this.mEglsProgress.dismiss();
                        LogUtil.toast(AGPNewAccountActivity.me, NativeManager.getPassportMessage());
                    }

                    if (AGPHelper.getInstance().getRegisterListener() != null) {
                        AGPHelper.getInstance().getRegisterListener().onRegisterProcess(resultCode, NativeManager.getPassportMessage());
                    }
                } else if (requestCode == RequestType.registerMail.ordinal()) {

                    // The response is read again from the native layer before the success check,
                    // the same way as in the bind branch.
                    resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);

                    if (resultCode == 0) {
                        AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_28")));

                        // Mail registration stores the account (the mail) in the mail field, where
                        // mobile registration uses the mobile field.
                        AGPNewAccountActivity.this.mAGPPlayer.setMail(AGPNewAccountActivity.this.mAGPPlayer.getUserAccount(), false);
                        AGPNewAccountActivity.this.mAGPPlayer.setAccountType(ComponentEnums.LoginChannel.EGLS.ordinal() + "");

                        AGPHelper.getInstance().login(AGPNewAccountActivity.me, false, AGPNewAccountActivity.this.mAGPPlayer, AGPNewAccountActivity.this.mAGPProcessListener);
                    } else {
                        AGPNewAccountActivity.this.mEglsProgress.dismiss();
                        LogUtil.toast(AGPNewAccountActivity.me, NativeManager.getPassportMessage());
                    }

                    if (AGPHelper.getInstance().getRegisterListener() != null) {
                        AGPHelper.getInstance().getRegisterListener().onRegisterProcess(resultCode, NativeManager.getPassportMessage());
                    }
                } else if ((requestCode == RequestType.bindMobile.ordinal()) || (requestCode == RequestType.bindMail.ordinal())) {

                    resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);

                    if (resultCode == ResultCode.SUCCESS.ordinal()) {
                        AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_29")));

                        AgpDatabaseManager agpDatabaseManager = new AgpDatabaseManager(AGPNewAccountActivity.me);
                        // Only the first row is used. If the cursor has no row, none of these
                        // fields are copied, but the player is still passed to setLoginInfo with
                        // only the account and password set at confirm.
                        Cursor cursor = agpDatabaseManager.queryPlayerAccounts();
                        if (cursor.moveToFirst()) {

                            String strValue = ComponentEnums.LoginChannel.EGLS.ordinal() + "";
                            AGPNewAccountActivity.this.mAGPPlayer.setAccountType(strValue);

                            // Login type, account, uid and token are copied from the stored row.
                            // The mobile or mail field gets the typed account, and the nickname is
                            // reset to an empty string.
                            strValue = cursor.getString(cursor.getColumnIndex("login_type"));
                            AGPNewAccountActivity.this.mAGPPlayer.setLoginType(strValue);

                            String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
                            AGPNewAccountActivity.this.mAGPPlayer.setEglsAccount(eglsAccount, false);

                            strValue = cursor.getString(cursor.getColumnIndex("egls_uid"));
                            AGPNewAccountActivity.this.mAGPPlayer.setEglsUid(strValue);

                            strValue = cursor.getString(cursor.getColumnIndex("egls_token"));
                            AGPNewAccountActivity.this.mAGPPlayer.setEglsToken(strValue);

                            if (requestCode == RequestType.bindMobile.ordinal()) {
                                AGPNewAccountActivity.this.mAGPPlayer.setMobile(AGPNewAccountActivity.this.mAGPPlayer.getUserAccount(), false);
                            } else if (requestCode == RequestType.bindMail.ordinal()) {
                                AGPNewAccountActivity.this.mAGPPlayer.setMail(AGPNewAccountActivity.this.mAGPPlayer.getUserAccount(), false);
                            }

                            strValue = "";
                            AGPNewAccountActivity.this.mAGPPlayer.setNickname(strValue);

                            // The last-used table is reset to just this account, and the old
                            // player row with the same account is deleted before the updated
                            // player is written, so one row per account remains.
                            agpDatabaseManager.clearLastTable();
                            agpDatabaseManager.replaceLast(eglsAccount);
                            agpDatabaseManager.deletePlayer("egls_account", AGPNewAccountActivity.this.mAGPPlayer.getEglsAccount());
                            agpDatabaseManager.replacePlayer(AGPNewAccountActivity.this.mAGPPlayer);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        agpDatabaseManager.close();

                        AGPHelper.getInstance().setLoginInfo(AGPNewAccountActivity.this.mAGPPlayer);

                        AGPNewAccountActivity.this.mEglsProgress.dismiss();

                        LogUtil.toast(AGPNewAccountActivity.me, NativeManager.getPassportMessage());

                        // The dialog is closed and the native message shown before the screen
                        // closes, so the user sees the result over the previous screen.
                        AGPNewAccountActivity.this.closeSelf();
                    } else if (resultCode == ResultCode.ACCOUNT_REPEAT.ordinal()) {
                        AGPNewAccountActivity.this.mEglsProgress.dismiss();
                        LogUtil.toast(AGPNewAccountActivity.me, NativeManager.getPassportMessage());
                    } else {
                        AGPNewAccountActivity.this.mEglsProgress.dismiss();

                        LogUtil.toast(AGPNewAccountActivity.me, NativeManager.getPassportMessage());
                    }
                } else if ((requestCode == RequestType.login.ordinal()) || (requestCode == RequestType.queryAccount.ordinal())) {
                    // Both results go to AGPHelper.responseLogin with this screen's player. A
                    // successful login leaves the dialog up; a queryAccount result always closes
                    // it.
                    AGPHelper.getInstance().responseLogin(AGPNewAccountActivity.me, AGPNewAccountActivity.this.mAGPPlayer, requestCode, resultCode, NativeManager.getPassportMessage());

                    if (requestCode == RequestType.login.ordinal()) {
                        if (resultCode != 0) {
                            AGPNewAccountActivity.this.mEglsProgress.dismiss();
                        }
                    } else if (requestCode == RequestType.queryAccount.ordinal()) {
                        AGPNewAccountActivity.this.mEglsProgress.dismiss();
                        if (resultCode == 0) {
                            // After a successful queryAccount, the frame is hidden and isLogin
                            // makes the back key do nothing.
                            AGPNewAccountActivity.this.isLogin = true;
                            AGPNewAccountActivity.this.clNewAccountFrame.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Locks the get-code button while counting down and unlocks it when finished. It is started by
     * onClick and ended early by the receiver when a send fails.
     */
    private class NewAccountCDT extends CountDownTimer {

        public NewAccountCDT(long milliSecFuture, long countDownInterval) {

            super(milliSecFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            AGPNewAccountActivity.this.asmstvNewAccountGetVerifyCode.setClickable(false);
            AGPNewAccountActivity.this.asmstvNewAccountGetVerifyCode.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.me, "kr_103_3_1"));
            AGPNewAccountActivity.this.asmstvNewAccountGetVerifyCode.setText(AGPNewAccountActivity.me.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_34")) +
                    (millisUntilFinished / 1000) + AGPNewAccountActivity.me.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_sys_tip_35")));
        }

        @Override
        public void onFinish() {
            AGPNewAccountActivity.this.asmstvNewAccountGetVerifyCode.setClickable(true);
            AGPNewAccountActivity.this.asmstvNewAccountGetVerifyCode.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.me, "kr_103_3"));
            AGPNewAccountActivity.this.asmstvNewAccountGetVerifyCode.setText(AGPNewAccountActivity.me.getString(ResUtil.getStringId(AGPNewAccountActivity.me, "egls_agp_newaccount_text_3")));

            AGPNewAccountActivity.this.isSend = false;
        }
    }
}
