/*
 * Runs the screen where a user binds or rebinds a mobile number or email, in two phases switched
 * by isPassCaptcha. In the first phase the field shows the masked contact already bound. The user
 * requests a code to that contact and submits it for validation. When the validation broadcast
 * reports success, changeUI(null) redraws the form as an editable field for the new contact. The
 * second-phase submit then sends a bind or rebind request. On success the receiver updates the
 * login info and the local player row, sets a result code and finishes. bindInfo, captcha and
 * isPassCaptcha are shared by onClick, changeUI and the receiver, and their values decide which
 * request each tap sends.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.ComponentEnums;
import com.norlavex.platform.components.ComponentEnums.ActionType;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.CipherUtil;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

/**
 * 绑定手机号或邮箱
 */
public class AGPInfoBindActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this in initData. The inner timer and receiver use it as the Context for resources,
     * toasts, the database manager and setResult.
     */
    Activity me;

    /**
     * Registered in initData and unregistered in onDestroy, so its lifetime matches the activity.
     */
    private BindInfoBroadcastReceiver mBindInfoBroadcastReceiver;

    /**
     * Non-cancelable. Shown only just before a bind or rebind request and dismissed by the
     * receiver when a result or a generic failure arrives.
     */
    private EglsProgress mEglsProgress; // 进度条

    /**
     * A 60 s countdown with 1 s ticks. Every accepted "get code" tap starts it, and it keeps the
     * button unclickable until onFinish runs.
     */
    private BindInfoCDT mBindInfoCDT; // “获取验证码” 按扭 的 倒计时

    private EglsAutoScaleMinSizeTextView asmstvInfoBindGetVerifyCode; // “获取验证码” 按扭

    private ImageButton ibInfoBindClose; // “关闭” 按扭

    private TextView tvInfoBindTitle;

    private EditText etInfoBindInputFirst; // 第一条 “账号输入框”

    private ImageView ivInfoBindInputFirst;

    private EditText etInfoBindInputSecond; // 第二条 “验证码输入框”

    private ImageView ivInfoBindInputSecond;

    private Button btnInfoBindSubmit; // “提交” 按扭

    private TextView tvInfoBindChange; // 在 手机号 和 邮箱 之间切换

    /**
     * Holds an ActionType ordinal. Only BindMobile/ReBindMobile and BindEmail/ReBindEmail select a
     * UI and request branch; any other value leaves changeUI and submit doing nothing
     * type-specific.
     */
    private int operationCode = ActionType.none.ordinal();  // 标识点击 绑定手机 还是 绑定邮箱 的 标识

    /**
     * Chooses the rebind request over the bind request on submit, and the rebind captcha-send
     * types in phase one.
     */
    private boolean isChangeBindMode = false; // 是否是 换绑 如果是 则为 true 否则 false

    /**
     * false means the user is still verifying the existing contact (phase one); true means the
     * user types and verifies the new contact (phase two).
     */
    private boolean isPassCaptcha = false; // 是否通过了 人机校验 如果 isPassCaptcha = true 则表示 通过了 人机校验 否则 false

    /**
     * Read only by onKeyDown to choose between a success result and a cancel result.
     */
    private boolean isBindFinished = false; // 如果绑定成功 则为 true 则 则返回 成功码： BindMobileSuccess 或者 BindEmailSuccess 否者返回 取消码：BindMobileCancel 或者 BindEmailCancel

    /**
     * Filled from the second field in phase two and passed to every bind or rebind request.
     */
    private String authCode = ""; // 验证码

    /**
     * In phase one it holds the code typed for validation. That value is kept and passed as the
     * last argument of the later bind or rebind request.
     */
    private String captcha = ""; // 人机校验的验证码

    /**
     * getStringExtra returns null when the extra is absent, so this and bindEmail may be null.
     */
    private String bindMobile = ""; // 从 Intent 传来的 绑定的手机号

    private String bindEmail = ""; // 从 Intent 传来的 绑定的邮箱

    /**
     * In phase one it holds the real, unmasked existing contact chosen by changeUI. In phase two
     * it holds what the user typed. On success the receiver stores it as the new mobile or mail.
     */
    private String bindInfo; // 用于绑定 手机 或者 邮箱

    /**
     * 初始化 绑定账号界面的数据
     */
    private void initData() {

        me = this;

        // When the extra is missing, the code falls back to ActionType.none, which matches no
        // branch below.
        operationCode = getIntent().getIntExtra("operationCode", ActionType.none.ordinal());

        isChangeBindMode = getIntent().getBooleanExtra("isChangeBindMode", false);

        bindMobile = getIntent().getStringExtra("bind_mobile");

        bindEmail = getIntent().getStringExtra("bind_email");

        // Normalized to "" so later requests never receive null for the captcha argument.
        captcha = getIntent().getStringExtra("captcha");

        if(FormatUtil.isEmpty(captcha)) {

            captcha = "";
        }

        // 60 * 1000 ms in total with a tick every 1000 ms. For example, 45500 ms left shows 45 in
        // the countdown label.
        mBindInfoCDT = new BindInfoCDT(60 * 1000, 1000);

        mBindInfoBroadcastReceiver = new BindInfoBroadcastReceiver();

        IntentFilter filter = new IntentFilter();

        // Must match the action string that onReceive checks before it handles anything.
        filter.addAction("com.norlavex.platform.RECEIVER");

        // From Android 13 on, registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED accepts
        // only broadcasts sent from within this app.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            registerReceiver(mBindInfoBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        } else {

            registerReceiver(mBindInfoBroadcastReceiver, filter);
        }

        // This result is always overwritten by the version check that follows, so in the end only
        // isOverVersion decides isPassCaptcha.
        if(FormatUtil.isEmpty(bindEmail) && FormatUtil.isEmpty(bindMobile)) {

            // With no contact bound there is nothing to verify first, so the form would open
            // straight in phase two.
            isPassCaptcha = true;

        } else {

            isPassCaptcha = false;
        }

        // 版本满足要求时需要人机校验 否则直接跳过人机校验
        if(AGPHelper.getInstance().isOverVersion("4.3")){

            isPassCaptcha = false;

        }else{

            isPassCaptcha = true;
        }

        mEglsProgress = new EglsProgress(AGPInfoBindActivity.this);

        // Max 1 with setCancelable(false), so a back press cannot dismiss the dialog while a
        // request is outstanding.
        mEglsProgress.setMax(1);

        mEglsProgress.setCancelable(false);

        mEglsProgress.setVisibleProgress(false);

    }

    /**
     * 初始化 绑定账号界面的控件
     */
    private void initViews() {

        // ResUtil resolves view ids by resource name at runtime. The layout set in onCreate must
        // contain each of these names, or findViewById yields null and the setOnClickListener
        // calls throw.
        ibInfoBindClose = ((ImageButton) findViewById(ResUtil.getId(this, "ib_infobind_close")));

        ibInfoBindClose.setOnClickListener(this);

        // 输入框标题文本
        tvInfoBindTitle = (TextView) findViewById(ResUtil.getId(this, "tv_infobind_title"));

        // 输入账号（手机号或邮箱）
        etInfoBindInputFirst = (EditText) findViewById(ResUtil.getId(this, "et_infobind_input_first"));

        ivInfoBindInputFirst = (ImageView) findViewById(ResUtil.getId(this,"iv_infobind_input_first"));

        // 输入验证码
        etInfoBindInputSecond = (EditText) findViewById(ResUtil.getId(this, "et_infobind_input_second"));

        ivInfoBindInputSecond = (ImageView) findViewById(ResUtil.getId(this,"iv_infobind_input_second"));

        // 获取验证码 的 按钮
        asmstvInfoBindGetVerifyCode = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil.getId(this, "asmstv_infobind_get_verifycode"));

        asmstvInfoBindGetVerifyCode.setOnClickListener(this);

        // 提交绑定信息（手机号和验证码 或者 邮箱 和邮件验证码）
        btnInfoBindSubmit = (Button) findViewById(ResUtil.getId(this, "btn_infobind_submit"));

        btnInfoBindSubmit.setOnClickListener(this);

        tvInfoBindChange = (TextView) findViewById(ResUtil.getId(this, "tv_infobind_change"));

        tvInfoBindChange.setOnClickListener(this);

        // Draws the initial state from the fields initData filled. That is why onCreate runs
        // initData before initViews.
        changeUI(null);
    }

    /**
     * With a null view it draws the whole form from operationCode and isPassCaptcha. With
     * tvInfoBindChange it only redraws the first field for the contact onClick has just swapped
     * into bindInfo.
     */
    private void changeUI(View v) {

        if(null == v) {

            // The switch link only makes sense when both a mobile and an email are bound. With one
            // or none it is hidden.
            if(!FormatUtil.isEmpty(bindMobile) && !FormatUtil.isEmpty(bindEmail)) {

                tvInfoBindChange.setVisibility(View.VISIBLE);
                tvInfoBindChange.setText(getString(ResUtil.getStringId(this,"egls_agp_bindinfo_text_3")));

            } else {

                tvInfoBindChange.setVisibility(View.GONE);
            }

            if(operationCode == ActionType.BindMobile.ordinal() || operationCode == ActionType.ReBindMobile.ordinal()) {

                // Phase two: the first field is cleared and made editable with a hint for the new
                // number, and the switch link is hidden because only one contact type can be
                // entered.
                if(isPassCaptcha) {

                    tvInfoBindChange.setVisibility(View.GONE);

                    tvInfoBindTitle.setText(getString(ResUtil.getStringId(this,"egls_agp_bindinfo_text_4")));

                    ivInfoBindInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_117_1"));

                    ivInfoBindInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_112_1"));

                    etInfoBindInputFirst.setEnabled(true);

                    etInfoBindInputFirst.setText("");

                    etInfoBindInputFirst.setHint(getString(ResUtil.getStringId(this, "egls_agp_bindemobile_hint_1")));

                    etInfoBindInputSecond.setText("");

                } else {

                    // Phase one: the mobile flow shows the bound mobile and falls back to the
                    // email when no mobile exists. For example, BindMobile with only an email
                    // bound sets bindInfo to that email and shows it masked.
                    tvInfoBindTitle.setText(getString(ResUtil.getStringId(this,"egls_agp_bindinfo_text_1")));

                    if (FormatUtil.isEmpty(bindMobile)) {

                        bindInfo = bindEmail;

                        ivInfoBindInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_114_1"));

                        ivInfoBindInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_118_1"));

                        // Only the masked form goes into the field. The real value stays in
                        // bindInfo, which the get-code request reads instead of the field.
                        etInfoBindInputFirst.setText(FormatUtil.hideEmail(bindInfo));

                    } else {

                        bindInfo = bindMobile;

                        ivInfoBindInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_117_1"));

                        ivInfoBindInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_112_1"));

                        etInfoBindInputFirst.setText(FormatUtil.hidePhoneNumber(bindInfo));
                    }

                    // Locked so the masked text cannot be edited or later read back as a contact
                    // in phase one.
                    etInfoBindInputFirst.setEnabled(false);

                    etInfoBindInputSecond.setText("");
                }

            } else if(operationCode == ActionType.BindEmail.ordinal() || operationCode == ActionType.ReBindEmail.ordinal()) {

                if(isPassCaptcha) {

                    tvInfoBindChange.setVisibility(View.GONE);

                    tvInfoBindTitle.setText(getString(ResUtil.getStringId(this,"egls_agp_bindinfo_text_5")));

                    ivInfoBindInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_114_1"));

                    ivInfoBindInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_118_1"));

                    etInfoBindInputFirst.setEnabled(true);

                    etInfoBindInputFirst.setText("");

                    etInfoBindInputFirst.setHint(getString(ResUtil.getStringId(this, "egls_agp_bindemail_hint_1")));

                    etInfoBindInputSecond.setText("");

                } else {

                    tvInfoBindTitle.setText(getString(ResUtil.getStringId(this,"egls_agp_bindinfo_text_1")));

                    // The email flow mirrors the mobile one: it prefers the bound email and falls
                    // back to the mobile.
                    if (FormatUtil.isEmpty(bindEmail)) {

                        bindInfo = bindMobile;

                        ivInfoBindInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_117_1"));

                        ivInfoBindInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_112_1"));

                        etInfoBindInputFirst.setText(FormatUtil.hidePhoneNumber(bindInfo));

                    } else {

                        bindInfo = bindEmail;

                        ivInfoBindInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_114_1"));

                        ivInfoBindInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_118_1"));

                        etInfoBindInputFirst.setText(FormatUtil.hideEmail(bindInfo));
                    }

                    etInfoBindInputFirst.setEnabled(false);

                    etInfoBindInputSecond.setText("");
                }
            }

        } else {

            // Only the switch link takes this path. onClick has already swapped bindInfo, so the
            // icons and masked text follow its new format.
            if(v.equals(tvInfoBindChange)) {

                // When bindInfo is neither an email nor a phone number, for example null, neither
                // branch runs and the field stays as it was.
                if(FormatUtil.isEmail(bindInfo)) {

                    ivInfoBindInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_114_1"));

                    ivInfoBindInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_118_1"));

                    etInfoBindInputFirst.setText(FormatUtil.hideEmail(bindInfo));

                    etInfoBindInputSecond.setText("");

                } else if(FormatUtil.isPhoneNumber(bindInfo)) {

                    ivInfoBindInputFirst.setBackgroundResource(ResUtil.getDrawableId(this, "kr_117_1"));

                    ivInfoBindInputSecond.setBackgroundResource(ResUtil.getDrawableId(this, "kr_112_1"));

                    etInfoBindInputFirst.setText(FormatUtil.hidePhoneNumber(bindInfo));

                    etInfoBindInputSecond.setText("");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        DebugLog.info("AGPInfoBindActivity -> onCreate()");

        super.onCreate(savedInstanceState);

        // Runs before setContentView because it reads only the intent and registers the receiver,
        // not views.
        initData();

        setContentView(ResUtil.getLayoutId(this, "egls_agp_infobind_layout"));

        // Must follow setContentView, since it looks up views in that layout.
        initViews();
    }

    @Override
    protected void onDestroy() {

        DebugLog.info("AGPInfoBindActivity -> onDestroy()");

        super.onDestroy();

        // Cancels the countdown so no further onTick or onFinish callbacks touch the views after
        // destroy.
        mBindInfoCDT.cancel();

        if(null != mBindInfoBroadcastReceiver) {

            unregisterReceiver(mBindInfoBroadcastReceiver);
        }
    }

    @Override
    protected void onPause() {

        DebugLog.info("AGPInfoBindActivity -> onPause()");

        super.onPause();

        // Passing 0, 0 removes the transition animation when the activity is paused or left.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 handles only the first press of a held back key, so a long press
        // cannot trigger finish() repeatedly.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if(isBindFinished) {

                // Only BindMobile and BindEmail set a result here. For rebind codes neither branch
                // matches and no result is set on back.
                if(operationCode == ActionType.BindMobile.ordinal()) {

                    setResult(ActionType.BindMobileSuccess.ordinal());

                } else if(operationCode == ActionType.BindEmail.ordinal()) {

                    setResult(ActionType.BindEmailSuccess.ordinal());
                }

            } else {

                if(operationCode == ActionType.BindMobile.ordinal()) {

                    setResult(ActionType.BindMobileCancel.ordinal());

                } else if(operationCode == ActionType.BindEmail.ordinal()) {

                    setResult(ActionType.BindEmailCancel.ordinal());
                }
            }

            finish();

            // Returns true to consume the key after finish(), so the default back handling does
            // not also run.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        // Toggles between the two bound contacts by checking the format of the current one.
        // Example: bindInfo holding a phone number becomes bindEmail.
        if(v.equals(tvInfoBindChange)) {

            if(FormatUtil.isPhoneNumber(bindInfo)) {

                bindInfo = bindEmail;

            } else if(FormatUtil.isEmail(bindInfo)) {

                bindInfo = bindMobile;
            }

            changeUI(tvInfoBindChange);

        } else if(v.equals(btnInfoBindSubmit)) { // “提交按扭” 时，根据输入内容，向服务器发送 请求绑定 的 操作

            // Phase one submit: the second field holds the code sent to the existing contact. The
            // outcome arrives later as a captchaValidate broadcast, not as a return value.
            if(!isPassCaptcha) {

                captcha = etInfoBindInputSecond.getText().toString();

                if(!TextUtils.isEmpty(captcha)) {

                    NativeManager.requestEglsCaptchaValidate(captcha);

                } else {

                    LogUtil.toast(me, me.getString(ResUtil.getStringId(me,"egls_agp_sys_tip_11")));
                }

            } else {

                // Phase two submit: it checks that the field is non-empty, then checks the format
                // for the operation, then checks the code, and shows a toast and returns at the
                // first failure.
                bindInfo = etInfoBindInputFirst.getText().toString();

                if(TextUtils.isEmpty(bindInfo)) {

                    String message = "";

                    if(operationCode == ActionType.BindMobile.ordinal() || operationCode == ActionType.ReBindMobile.ordinal()) {

                        message = getString(ResUtil.getStringId(this,"egls_agp_sys_tip_19"));

                    } else if(operationCode == ActionType.BindEmail.ordinal() || operationCode == ActionType.ReBindEmail.ordinal()) {

                        message = getString(ResUtil.getStringId(this,"egls_agp_sys_tip_20"));
                    }

                    LogUtil.toast(me, message);

                    return;
                }

                if(operationCode == ActionType.BindMobile.ordinal() || operationCode == ActionType.ReBindMobile.ordinal()) {

                    if(!FormatUtil.isPhoneNumber(bindInfo)) {

                        String message = getString(ResUtil.getStringId(this,"egls_agp_sys_tip_21"));

                        LogUtil.toast(me, message);

                        return;
                    }

                } else if(operationCode == ActionType.BindEmail.ordinal() || operationCode == ActionType.ReBindEmail.ordinal()) {

                    if(!FormatUtil.isEmail(bindInfo)) {

                        String message = getString(ResUtil.getStringId(this,"egls_agp_sys_tip_22"));

                        LogUtil.toast(me, message);

                        return;
                    }
                }

                authCode = etInfoBindInputSecond.getText().toString();

                if(TextUtils.isEmpty(authCode)) {

                    String message = getString(ResUtil.getStringId(this,"egls_agp_sys_tip_11"));

                    LogUtil.toast(me, message);

                } else {

                    // The progress dialog is shown only for the final bind or rebind request. The
                    // matching receiver branch dismisses it on success and on failure.
                    if(operationCode == ActionType.BindMobile.ordinal() || operationCode == ActionType.ReBindMobile.ordinal()) {

                        mEglsProgress.show();

                        // A rebind request sends only the code and the captcha. A bind request
                        // also sends the new contact, with "" as its second argument.
                        if(isChangeBindMode) {

                            NativeManager.requestEglsMobileRebind(authCode, captcha);

                        } else {

                            NativeManager.requestEglsMobileBind(bindInfo, "", authCode, captcha);
                        }

                    } else if(operationCode == ActionType.BindEmail.ordinal() || operationCode == ActionType.ReBindEmail.ordinal()) {

                        mEglsProgress.show();

                        if(isChangeBindMode) {

                            NativeManager.requestEglsMailRebind(authCode, captcha);

                        } else {

                            NativeManager.requestEglsMailBind(bindInfo, "", authCode, captcha);
                        }
                    }
                }
            }

        } else if(v.equals(asmstvInfoBindGetVerifyCode)) { // “获取验证码” 的按扭 时，向服务器发送获取验证码 的 操作

            // Phase one "get code": it sends to the real existing contact in bindInfo, choosing
            // the channel ("MOBILE" or "MAIL") by format and the RequestType by bind or rebind
            // mode.
            if(!isPassCaptcha) {

                DebugLog.debug("isChangeBindMode = " + isChangeBindMode);

                if(FormatUtil.isPhoneNumber(bindInfo)) {

                    // The countdown starts before the request, so the button stays locked for 60 s
                    // even if the send later fails.
                    mBindInfoCDT.start();

                    if(isChangeBindMode) {

                        // The RequestType ordinal travels as a string. The receiver has matching
                        // branches for these four captchaSend types.
                        NativeManager.requestEglsCaptchaSend(bindInfo, "MOBILE", "" + ComponentEnums.RequestType.captchaSendForMobileRebind.ordinal());

                    } else {

                        NativeManager.requestEglsCaptchaSend(bindInfo, "MOBILE", "" + ComponentEnums.RequestType.captchaSendForMobileBind.ordinal());
                    }

                } else if(FormatUtil.isEmail(bindInfo)) {

                    mBindInfoCDT.start();

                    if(isChangeBindMode) {

                        NativeManager.requestEglsCaptchaSend(bindInfo, "MAIL", "" + ComponentEnums.RequestType.captchaSendForMailRebind.ordinal());

                    } else {

                        NativeManager.requestEglsCaptchaSend(bindInfo, "MAIL", "" + ComponentEnums.RequestType.captchaSendForMailBind.ordinal());
                    }

                }

            } else {

                // Phase two "get code": it sends a verification request to the newly typed contact
                // after the same emptiness and format checks as submit.
                bindInfo = etInfoBindInputFirst.getText().toString();

                if(!TextUtils.isEmpty(bindInfo)) {

                    if(operationCode == ActionType.BindMobile.ordinal() || operationCode == ActionType.ReBindMobile.ordinal()) {

                        if(FormatUtil.isPhoneNumber(bindInfo)) {

                            mBindInfoCDT.start();
                            NativeManager.requestEglsMobileVerifyForBind(bindInfo);

                        } else {

                            String message = getString(ResUtil.getStringId(this,"egls_agp_sys_tip_21"));

                            LogUtil.toast(me, me.getString(ResUtil.getStringId(me,"egls_agp_sys_tip_11")));

                            LogUtil.toast(me, message);
                        }

                    } else if(operationCode == ActionType.BindEmail.ordinal() || operationCode == ActionType.ReBindEmail.ordinal()) {

                        if(FormatUtil.isEmail(bindInfo)) {

                            mBindInfoCDT.start();
                            NativeManager.requestEglsMailVerifyForBind(bindInfo);

                        } else {

                            String message = getString(ResUtil.getStringId(this,"egls_agp_sys_tip_22"));

                            LogUtil.toast(me, message);
                        }
                    }

                } else {

                    String message = "";

                    if(operationCode == ActionType.BindMobile.ordinal() || operationCode == ActionType.ReBindMobile.ordinal()) {

                        message = getString(ResUtil.getStringId(this,"egls_agp_sys_tip_19"));

                    } else if(operationCode == ActionType.BindEmail.ordinal() || operationCode == ActionType.ReBindEmail.ordinal()) {

                        message = getString(ResUtil.getStringId(this,"egls_agp_sys_tip_20"));
                    }

                    LogUtil.toast(me, message);

                }
            }

        } else if(v.equals(ibInfoBindClose)) {

            // Finishes without setting a result, unlike the back key path in onKeyDown.
            finish();
        }
    }

    /**
     * 获取验证码 的 CountDownTimer
     */
    private class BindInfoCDT extends CountDownTimer {

        public BindInfoCDT(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            asmstvInfoBindGetVerifyCode.setClickable(true);
            // The receiver also calls this method directly after captcha validation, so the button
            // is re-enabled at once for phase two.
            asmstvInfoBindGetVerifyCode.setBackgroundResource(ResUtil.getDrawableId(me, "kr_103_3"));
            asmstvInfoBindGetVerifyCode.setText(me.getString(ResUtil.getStringId(me,"egls_agp_bindinfo_text_2")));

        }

        @Override
        public void onTick(long millisUntilFinished) {

            asmstvInfoBindGetVerifyCode.setClickable(false);
            asmstvInfoBindGetVerifyCode.setBackgroundResource(ResUtil.getDrawableId(me, "kr_103_3_1"));
            // The label is tip_34, then the whole seconds left (integer division of the
            // milliseconds by 1000), then tip_35.
            asmstvInfoBindGetVerifyCode.setText(me.getString(ResUtil.getStringId(me,"egls_agp_sys_tip_34")) + (millisUntilFinished / 1000) + me.getString(ResUtil.getStringId(me,"egls_agp_sys_tip_35")));
        }

    }

    /** 接收请求结果的 广播 */
    private class BindInfoBroadcastReceiver extends BroadcastReceiver {

        /**
         * The broadcast carries only stateCode. The request type, response code and message are
         * read from NativeManager, so they describe the latest request it handled.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.norlavex.platform.RECEIVER")) {

                // Defaults to 0 when the extra is missing, which lands in the generic failure
                // branch below.
                int stateCode = intent.getIntExtra("stateCode", 0);

                DebugLog.info("BindInfoBroadcastReceiver -> onReceive():stateCode = " + stateCode);

                AGPDebugUtil.printInfo("stateCode = " + stateCode);

                // A stateCode of 0 or 2 ends any pending request with a generic tip_5 toast,
                // whatever request was sent.
                if(stateCode == 2 || stateCode == 0) {

                    mEglsProgress.dismiss();

                    LogUtil.toast(me, me.getString(ResUtil.getStringId(me,"egls_agp_sys_tip_5")));

                } else {

                    int requestCode = NativeManager.getPassportRequestAction();

                    DebugLog.info("BindInfoBroadcastReceiver -> onReceive():requestCode = " + requestCode);

                    AGPDebugUtil.printInfo("requestCode = " + requestCode);

                    int responseCode = NativeManager.getPassportResponse();

                    DebugLog.info("BindInfoBroadcastReceiver -> onReceive():responseCode = " + responseCode);

                    AGPDebugUtil.printInfo("responseCode = " + responseCode);

                    // Captcha validation succeeded: the screen moves to phase two. The running
                    // countdown is cancelled and reset at once, and changeUI(null) redraws the
                    // editable new-contact form.
                    if(requestCode == ComponentEnums.RequestType.captchaValidate.ordinal()) {

                        if(responseCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) { //校验成功

                            AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me,"egls_agp_sys_tip_12")));

                            isPassCaptcha = true; //通过了 人机校验

                            mBindInfoCDT.cancel();

                            mBindInfoCDT.onFinish();

                            changeUI(null);

                        } else { //校验失败

                            // On failure the screen stays in phase one and shows the server
                            // message.
                            isPassCaptcha = false; //没有通过 人机校验

                            String errorMessage = NativeManager.getPassportMessage();

                            LogUtil.toast(me, errorMessage);
                        }

                    } else if(requestCode == ComponentEnums.RequestType.captchaSendForMobileBind.ordinal() || requestCode == ComponentEnums.RequestType.captchaSendForMobileRebind.ordinal()) {

                        // For code-send requests success only logs. A failure shows the server's
                        // message, while the countdown keeps running.
                        if(responseCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {

                            AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me,"egls_agp_sys_tip_12")));

                        } else {

                            String errorMessage = NativeManager.getPassportMessage();

                            LogUtil.toast(me, errorMessage);

                        }

                    } else if(requestCode == ComponentEnums.RequestType.sendMobileAuthCode.ordinal()) {

                        if(responseCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {

                            AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me,"egls_agp_sys_tip_12")));

                        } else {

                            String errorMessage = NativeManager.getPassportMessage();

                            LogUtil.toast(me, errorMessage);

                        }

                    } else if(requestCode == ComponentEnums.RequestType.bindMobile.ordinal()) {

                        if(responseCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {

                            // The egls account is the key of the local player row, taken here for
                            // the where clause of updatePlayer.
                            String lastDBUserAccount = AGPHelper.getInstance().getLoginInfo().getEglsAccount();

                            AGPHelper.getInstance().getLoginInfo().setMobile(bindInfo, true);

                            ContentValues values = new ContentValues();

                            // The new mobile is saved to column extra_1. The mail handlers below
                            // use extra_2.
                            values.put("extra_1", AGPHelper.getInstance().getLoginInfo().getMobile());

                            AgpDatabaseManager adm = new AgpDatabaseManager(me);

                            adm.updatePlayer(values, "egls_account", new String[]{lastDBUserAccount});

                            adm.close();

                            me.setResult(ActionType.BindMobileSuccess.ordinal());

                            mEglsProgress.dismiss();

                            LogUtil.toast(me, NativeManager.getPassportMessage());

                            // Finishes with BindMobileSuccess already set, so the caller gets the
                            // success code without going through onKeyDown.
                            finish();

                        } else {

                            mEglsProgress.dismiss();

                            LogUtil.toast(me, NativeManager.getPassportMessage());
                        }

                    } else if(requestCode == ComponentEnums.RequestType.mobileRebind.ordinal()) {

                        if(responseCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {

                            String lastDBUserAccount = AGPHelper.getInstance().getLoginInfo().getEglsAccount();

                            // The stored user account is decrypted before it is compared with the
                            // new number in plain form.
                            String lastUserAccount = CipherUtil.decrypt(AGPHelper.getInstance().getLoginInfo().getUserAccount());

                            // 以手机号作为账号登录时 账号也随之更换
                            if(FormatUtil.isPhoneNumber(lastUserAccount) && !lastUserAccount.equals(bindInfo)) {

                                AGPHelper.getInstance().getLoginInfo().setUserAccount(bindInfo, true);
                            }

                            AGPHelper.getInstance().getLoginInfo().setMobile(bindInfo, true);

                            ContentValues values = new ContentValues();

                            // user_account is rewritten from the login info in whatever form
                            // getUserAccount returns, whether or not the account changed above.
                            values.put("user_account", AGPHelper.getInstance().getLoginInfo().getUserAccount());

                            values.put("extra_1", AGPHelper.getInstance().getLoginInfo().getMobile());

                            AgpDatabaseManager adm = new AgpDatabaseManager(me);

                            adm.updatePlayer(values, "egls_account", new String[]{lastDBUserAccount});

                            adm.close();

                            // Rebind uses its own success code, distinct from BindMobileSuccess.
                            me.setResult(ActionType.ReBindMobileSuccess.ordinal());

                            mEglsProgress.dismiss();

                            LogUtil.toast(me, NativeManager.getPassportMessage());

                            finish();

                        } else {

                            mEglsProgress.dismiss();

                            LogUtil.toast(me, NativeManager.getPassportMessage());
                        }

                    } else if(requestCode == ComponentEnums.RequestType.captchaSendForMailBind.ordinal() || requestCode == ComponentEnums.RequestType.captchaSendForMailRebind.ordinal()) {

                        if(responseCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {

                            AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me,"egls_agp_sys_tip_12")));

                        } else {

                            String errorMessage = NativeManager.getPassportMessage();

                            LogUtil.toast(me, errorMessage);

                        }

                    } else if(requestCode == ComponentEnums.RequestType.sendMailAuthCode.ordinal()) {

                        if(responseCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {

                            AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me,"egls_agp_sys_tip_12")));

                        } else {

                            String errorMessage = NativeManager.getPassportMessage();

                            LogUtil.toast(me, errorMessage);

                        }

                    } else if(requestCode == ComponentEnums.RequestType.bindMail.ordinal()) {

                        // Mail bind success mirrors the mobile bind branch, but stores the address
                        // with setMail and in column extra_2.
                        if(responseCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {

                            String lastDBUserAccount = AGPHelper.getInstance().getLoginInfo().getEglsAccount();

                            AGPHelper.getInstance().getLoginInfo().setMail(bindInfo, true);

                            ContentValues values = new ContentValues();

                            values.put("extra_2", AGPHelper.getInstance().getLoginInfo().getMail());

                            AgpDatabaseManager adm = new AgpDatabaseManager(me);

                            adm.updatePlayer(values, "egls_account", new String[]{lastDBUserAccount});

                            adm.close();

                            me.setResult(ActionType.BindEmailSuccess.ordinal());

                            mEglsProgress.dismiss();

                            LogUtil.toast(me, NativeManager.getPassportMessage());

                            finish();

                        } else {

                            mEglsProgress.dismiss();

                            LogUtil.toast(me, NativeManager.getPassportMessage());
                        }

                    } else if(requestCode == ComponentEnums.RequestType.mailRebind.ordinal()) {

                        // Mail rebind mirrors the mobile rebind branch. The login account follows
                        // the new address only when it was itself an email different from the new
                        // one.
                        if(responseCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {

                            String lastDBUserAccount = AGPHelper.getInstance().getLoginInfo().getEglsAccount();

                            String lastUserAccount = CipherUtil.decrypt(AGPHelper.getInstance().getLoginInfo().getUserAccount());

                            // 以邮箱作为账号登录时 账号也随之更换
                            if(FormatUtil.isEmail(lastUserAccount) && !lastUserAccount.equals(bindInfo)) {

                                AGPHelper.getInstance().getLoginInfo().setUserAccount(bindInfo, true);
                            }

                            AGPHelper.getInstance().getLoginInfo().setMail(bindInfo, true);

                            ContentValues values = new ContentValues();

                            values.put("user_account", AGPHelper.getInstance().getLoginInfo().getUserAccount());

                            values.put("extra_2", AGPHelper.getInstance().getLoginInfo().getMail());

                            AgpDatabaseManager adm = new AgpDatabaseManager(me);

                            adm.updatePlayer(values, "egls_account", new String[]{lastDBUserAccount});

                            adm.close();

                            // ReBindEmailSuccess lets the caller tell an email rebind apart from a
                            // first email bind.
                            me.setResult(ActionType.ReBindEmailSuccess.ordinal());

                            mEglsProgress.dismiss();

                            LogUtil.toast(me, NativeManager.getPassportMessage());

                            finish();

                        } else {

                            mEglsProgress.dismiss();

                            LogUtil.toast(me, NativeManager.getPassportMessage());
                        }
                    }
                }
            }
        }
    }
}
