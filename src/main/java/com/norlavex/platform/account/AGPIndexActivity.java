/*
 * Builds and runs the login entry screen, whose buttons and layout vary by server region, and
 * starts a login for whichever channel the user taps. initData registers a broadcast receiver,
 * builds the progress dialog and login listener, and loads the Korean-server texts. initViews then
 * binds the views and calls changeUI to pick what is shown. A channel tap shows the progress
 * dialog and calls AGPHelper.login with the shared PayInfo. Results come back through
 * IndexReceiver, which reads the reply from NativeManager, passes it to AGPHelper.responseLogin,
 * and then decides whether to close the progress dialog or hide the screen.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.ComponentEnums;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.interfaces.AGPProcessListener;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.player.PayInfo;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.PermissionUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

// 平台登录界面 Login Activity
public class AGPIndexActivity extends Activity implements View.OnClickListener {
    /**
     * Progress dialog shown for every login attempt; in this class it is dismissed only in the
     * listener's onCancel or onError and in IndexReceiver.
     */
    private EglsProgress mEglsProgress = null;
    private AGPProcessListener mAGPProcessListener = null;
    private IndexReceiver mIndexReceiver = null;
    /**
     * One PayInfo for the whole screen: each channel click overwrites its account type, and the
     * receiver hands this same instance to responseLogin.
     */
    private PayInfo mAGPPlayer = null;
    /**
     * Set to this in initData; IndexReceiver uses it as the Context for responseLogin and for the
     * toast.
     */
    private Activity me = null;

    private ConstraintLayout clIndexFrame = null;
    private ImageButton ibIndexClose = null;
    private ImageButton ibIndexGuestLogin = null;
    private ImageView ivIndexGuestLogin = null;
    private TextView tvIndexGuestLogin = null;
    private Button btnIndexAccountLogin = null;
    private Button btnIndexRegister = null;
    private TextView tvIndexHyphen = null;
    private ImageButton ibIndexChannelGoogle = null;
    private ImageButton ibIndexChannelFacebook = null;
    private TextView tvIndexTip = null;
    private ImageButton ibIndexChannelEgls = null;
    private ImageButton ibIndexChannelWeChat = null;
    private ImageButton ibIndexChannelQQ = null;
    private ImageView ivIndexLineLeft = null;
    private ImageView ivIndexLineRight = null;
    private TextView tvIndexOR = null;

    // 韩服控件
    private TextView tvIndexAgreementKR = null;
    private TextView tvIndexIntelligenceKR = null;
    private ImageView ivIndexAgreementKR = null;
    private ImageView ivIndexIntelligenceKR = null;
    private ImageButton ibIndexAgreementCheckKR = null;
    private ImageButton ibIndexIntelligenceCheckKR = null;
    private EglsAutoScaleMinSizeTextView asmstvIndexAgreementCheckKR = null;
    private EglsAutoScaleMinSizeTextView asmstvIndexIntelligenceCheckKR = null;
    private TextView tvIndexFooterKR = null;
    private Button btnIndexGuestLoginKR = null;
    private ImageView ivIndexLineKR = null;
    private TextView tvIndexWarningKR = null;

    /**
     * Korean-server checkbox states; changeUI swaps to the channel buttons only when both are
     * true.
     */
    private boolean isCheckedAgreement = false;
    private boolean isCheckedIntelligence = false;
    /**
     * Becomes true only after a successful queryAccount reply; from then on the back key is
     * consumed without closing the screen.
     */
    private boolean isLogin = false;
    /**
     * Stay empty unless the server is Korean; initData fills them before changeUI copies them into
     * the text views.
     */
    private String intelligence = "";
    private String agreement = "";

    /**
     * Sets visibility for one of three cases: CN server, KR server, or any other. Only the listed
     * views are changed, so any view not named keeps the visibility it already has. For example,
     * on a CN server with weChatSignInEnabled true and qqSignInEnabled false, the WeChat icon
     * becomes visible and the QQ icon is left as it was.
     */
    private void changeUI() {
        if (PlatformConfig.isCnServer()) // 国服
        {
            tvIndexTip.setVisibility(View.VISIBLE);
            ibIndexChannelEgls.setVisibility(View.VISIBLE);
            // WeChat and QQ are gated by separate config flags.
            if (PlatformConfig.weChatSignInEnabled) {
                ibIndexChannelWeChat.setVisibility(View.VISIBLE);
            }
            if (PlatformConfig.qqSignInEnabled) {
                ibIndexChannelQQ.setVisibility(View.VISIBLE);
            }
            ivIndexLineLeft.setVisibility(View.VISIBLE);
            ivIndexLineRight.setVisibility(View.VISIBLE);
            tvIndexOR.setVisibility(View.VISIBLE);
            ibIndexGuestLogin.setVisibility(View.VISIBLE);
            ivIndexGuestLogin.setVisibility(View.VISIBLE);
            tvIndexGuestLogin.setVisibility(View.VISIBLE);
            btnIndexAccountLogin.setVisibility(View.GONE);
            btnIndexRegister.setVisibility(View.GONE);
            tvIndexHyphen.setVisibility(View.GONE);
        } else if (PlatformConfig.isKrServer()) // 韩服
        {
            // Until both boxes are ticked, the agreement and intelligence texts and their
            // checkboxes are shown. Once both are ticked they are hidden and the Google, Facebook
            // and guest buttons appear.
            if (isCheckedAgreement && isCheckedIntelligence) {
                ibIndexChannelGoogle.setVisibility(View.VISIBLE);
                ibIndexChannelFacebook.setVisibility(View.VISIBLE);
                btnIndexGuestLoginKR.setVisibility(View.VISIBLE);
                ivIndexLineKR.setVisibility(View.VISIBLE);
                tvIndexWarningKR.setVisibility(View.VISIBLE);
                tvIndexAgreementKR.setVisibility(View.GONE);
                tvIndexIntelligenceKR.setVisibility(View.GONE);
                ivIndexAgreementKR.setVisibility(View.GONE);
                ivIndexIntelligenceKR.setVisibility(View.GONE);
                ibIndexAgreementCheckKR.setVisibility(View.GONE);
                ibIndexIntelligenceCheckKR.setVisibility(View.GONE);
                asmstvIndexAgreementCheckKR.setVisibility(View.GONE);
                asmstvIndexIntelligenceCheckKR.setVisibility(View.GONE);
                tvIndexFooterKR.setVisibility(View.GONE);
            } else {
                tvIndexAgreementKR.setVisibility(View.VISIBLE);
                tvIndexAgreementKR.setMovementMethod(ScrollingMovementMethod.getInstance());
                tvIndexAgreementKR.setText(agreement);
                tvIndexIntelligenceKR.setVisibility(View.VISIBLE);
                tvIndexIntelligenceKR.setMovementMethod(ScrollingMovementMethod.getInstance());
                tvIndexIntelligenceKR.setText(intelligence);
                ivIndexAgreementKR.setVisibility(View.VISIBLE);
                ivIndexIntelligenceKR.setVisibility(View.VISIBLE);
                ibIndexAgreementCheckKR.setVisibility(View.VISIBLE);
                ibIndexIntelligenceCheckKR.setVisibility(View.VISIBLE);
                asmstvIndexAgreementCheckKR.setVisibility(View.VISIBLE);
                asmstvIndexIntelligenceCheckKR.setVisibility(View.VISIBLE);
                tvIndexFooterKR.setVisibility(View.VISIBLE);
            }
        } else // 其它
        {
            ibIndexChannelGoogle.setVisibility(View.VISIBLE);
            ibIndexChannelFacebook.setVisibility(View.VISIBLE);
            ibIndexGuestLogin.setVisibility(View.VISIBLE);
            ivIndexGuestLogin.setVisibility(View.VISIBLE);
            tvIndexGuestLogin.setVisibility(View.VISIBLE);
            btnIndexAccountLogin.setVisibility(View.VISIBLE);
            btnIndexRegister.setVisibility(View.VISIBLE);
            tvIndexHyphen.setVisibility(View.VISIBLE);
        }
    }

    private void closeSelf() {
        finish();
    }

    /**
     * Must run before initViews, because changeUI reads agreement and intelligence and the click
     * handlers use the progress dialog, the listener and mAGPPlayer.
     */
    private void initData() {
        me = this;

        // 初始化平台登录界面广播接收器
        mIndexReceiver = new IndexReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlavex.platform.RECEIVER");
        // Registered for the life of the Activity and unregistered in onDestroy.
        registerReceiver(mIndexReceiver, intentFilter);

        // 登录用户信息
        mAGPPlayer = new PayInfo();

        // 初始化登录状态条
        mEglsProgress = new EglsProgress(this);
        // Not cancelable, so the user cannot dismiss it; it stays up until code dismisses it.
        mEglsProgress.setMax(1);
        mEglsProgress.setCancelable(false);
        mEglsProgress.setVisibleProgress(false);

        // 通用请求结果监听器，用来关闭状态条
        mAGPProcessListener = new AGPProcessListener() {
            @Override
            public void onCancel(Bundle bundle) {
                mEglsProgress.dismiss();
            }

            @Override
            public void onError(Bundle bundle) {
                mEglsProgress.dismiss();
            }

            @Override
            public void onFinish(Bundle bundle) {

            }
        };

        // 初始化智能型手机使用权界面和通用条款界面的文本
        if (PlatformConfig.isKrServer()) {
            String part1 = "";
            String part2 = "";
            if (AGPHelper.getInstance().isKoreaApp()) // 使用_zh2字符串
            {
                part1 = getString(ResUtil.getStringId(this, "egls_agp_intelligence_text1_ko_zh2"));
                part2 = getString(ResUtil.getStringId(this, "egls_agp_intelligence_text2_ko_zh2"));
                intelligence = part1 + part2;
                agreement = getString(ResUtil.getStringId(this, "egls_agp_agreement_text_ko_zh2"));
            } else {
                part1 = getString(ResUtil.getStringId(this, "egls_agp_intelligence_text1_ko"));
                part2 = getString(ResUtil.getStringId(this, "egls_agp_intelligence_text2_ko"));
                intelligence = part1 + part2;
                agreement = getString(ResUtil.getStringId(this, "egls_agp_agreement_text_ko"));
            }
        }
    }

    /**
     * Must run after setContentView, because findViewById needs the inflated layout. It ends with
     * changeUI, which needs every view bound here and the strings loaded by initData.
     */
    private void initViews() {
        // 初始化平台登录界面中的控件
        clIndexFrame = (ConstraintLayout) findViewById(ResUtil.getId(this, "cl_index_frame"));
        ibIndexClose = (ImageButton) findViewById(ResUtil.getId(this, "ib_index_close"));
        ibIndexClose.setOnClickListener(this);
        ibIndexGuestLogin = (ImageButton) findViewById(ResUtil.getId(this, "ib_index_guest_login"));
        ibIndexGuestLogin.setOnClickListener(this);
        ivIndexGuestLogin = (ImageView) findViewById(ResUtil.getId(this, "iv_index_guest_login"));
        tvIndexGuestLogin = (TextView) findViewById(ResUtil.getId(this, "tv_index_guest_login"));
        btnIndexAccountLogin = (Button) findViewById(ResUtil.getId(this, "btn_index_account_login"));
        btnIndexAccountLogin.setOnClickListener(this);
        btnIndexRegister = (Button) findViewById(ResUtil.getId(this, "btn_index_register"));
        btnIndexRegister.setOnClickListener(this);
        tvIndexHyphen = (TextView) findViewById(ResUtil.getId(this, "tv_index_hyphen"));
        ibIndexChannelGoogle = (ImageButton) findViewById(ResUtil.getId(this, "ib_index_channel_google"));
        ibIndexChannelGoogle.setOnClickListener(this);
        ibIndexChannelFacebook = (ImageButton) findViewById(ResUtil.getId(this, "ib_index_channel_facebook"));
        ibIndexChannelFacebook.setOnClickListener(this);
        tvIndexTip = (TextView) findViewById(ResUtil.getId(this, "tv_index_tip"));
        ibIndexChannelEgls = (ImageButton) findViewById(ResUtil.getId(this, "ib_index_channel_egls"));
        ibIndexChannelEgls.setOnClickListener(this);
        ibIndexChannelWeChat = (ImageButton) findViewById(ResUtil.getId(this, "ib_index_channel_wechat"));
        ibIndexChannelWeChat.setOnClickListener(this);
        ibIndexChannelQQ = (ImageButton) findViewById(ResUtil.getId(this, "ib_index_channel_qq"));
        ibIndexChannelQQ.setOnClickListener(this);
        ivIndexLineLeft = (ImageView) findViewById(ResUtil.getId(this, "iv_index_line_left"));
        ivIndexLineRight = (ImageView) findViewById(ResUtil.getId(this, "iv_index_line_right"));
        tvIndexOR = (TextView) findViewById(ResUtil.getId(this, "tv_index_or"));

        // 韩服控件
        tvIndexAgreementKR = (TextView) findViewById(ResUtil.getId(this, "tv_index_agreement_kr"));
        tvIndexIntelligenceKR = (TextView) findViewById(ResUtil.getId(this, "tv_index_intelligence_kr"));
        ivIndexAgreementKR = (ImageView) findViewById(ResUtil.getId(this, "iv_index_agreement_kr"));
        ivIndexIntelligenceKR = (ImageView) findViewById(ResUtil.getId(this, "iv_index_intelligence_kr"));
        ibIndexAgreementCheckKR = (ImageButton) findViewById(ResUtil.getId(this, "ib_index_agreement_check_kr"));
        ibIndexAgreementCheckKR.setOnClickListener(this);
        ibIndexIntelligenceCheckKR = (ImageButton) findViewById(ResUtil.getId(this, "ib_index_intelligence_check_kr"));
        ibIndexIntelligenceCheckKR.setOnClickListener(this);
        asmstvIndexAgreementCheckKR = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil
                .getId(this, "asmstv_index_agreement_check_kr"));
        asmstvIndexIntelligenceCheckKR = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil
                .getId(this, "asmstv_index_intelligence_check_kr"));
        tvIndexFooterKR = (TextView) findViewById(ResUtil.getId(this, "tv_index_footer_kr"));
        btnIndexGuestLoginKR = (Button) findViewById(ResUtil.getId(this, "btn_index_guest_login_kr"));
        btnIndexGuestLoginKR.setOnClickListener(this);
        ivIndexLineKR = (ImageView) findViewById(ResUtil.getId(this, "iv_index_line_kr"));
        tvIndexWarningKR = (TextView) findViewById(ResUtil.getId(this, "tv_index_warning_kr"));

        // 改变平台登录界面的UI
        changeUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("AGPIndexActivity -> onActivityResult():requestCode = " + requestCode);
        DebugLog.log("AGPIndexActivity -> onActivityResult():resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // 权限请求回调
        PermissionUtil.onActivityResult(this, requestCode, resultCode, data);

        // 腾讯SDK回调
        AGSManager.getTencentHelper().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibIndexClose)) // X关闭图标
        {
            if (PlatformConfig.isKrServer()) // 韩服
            {
                if (AGPHelper.getInstance().getLoginListener() != null) {
                    AGPHelper.getInstance().getLoginListener().onLoginCancel();
                }
                // If only one box was ticked, both are cleared before the screen finishes.
                if (!isCheckedAgreement || !isCheckedIntelligence) {
                    isCheckedAgreement = false;
                    isCheckedIntelligence = false;
                }
                closeSelf();
            } else // 其它
            {
                if (AGPHelper.getInstance().getLoginListener() != null) {
                    AGPHelper.getInstance().getLoginListener().onLoginCancel();
                }
                closeSelf();
            }
        } else if (v.equals(ibIndexAgreementCheckKR)) // 韩服的“同意以上内容”图标
        {
            // Ticking a box checks both flags and, when both are now set, reports the agreement
            // and calls changeUI. Unticking only swaps the image. After changeUI the checkboxes
            // are hidden, so this branch is not reached again.
            if (isCheckedAgreement) {
                isCheckedAgreement = false;
                ibIndexAgreementCheckKR.setImageResource(ResUtil.getDrawableId(this, "kr_74"));
            } else {
                isCheckedAgreement = true;
                ibIndexAgreementCheckKR.setImageResource(ResUtil.getDrawableId(this, "kr_40"));
                if (isCheckedAgreement && isCheckedIntelligence) {
                    // IgawCommerce上报同意条款
                    AGPHelper.getInstance().getIgawHelper().eventIgawTermsAgree();
                    changeUI();
                }
            }
        } else if (v.equals(ibIndexIntelligenceCheckKR)) // 韩服的“同意智能型手机使用权相关内容”图标
        {
            if (isCheckedIntelligence) {
                isCheckedIntelligence = false;
                ibIndexIntelligenceCheckKR.setImageResource(ResUtil.getDrawableId(this, "kr_74"));
            } else {
                isCheckedIntelligence = true;
                ibIndexIntelligenceCheckKR.setImageResource(ResUtil.getDrawableId(this, "kr_40"));
                if (isCheckedAgreement && isCheckedIntelligence) {
                    // IgawCommerce上报同意条款
                    AGPHelper.getInstance().getIgawHelper().eventIgawTermsAgree();
                    changeUI();
                }
            }
        } else if (v.equals(ibIndexChannelEgls) || v.equals(btnIndexAccountLogin)) // 平台登录图标或平台登录按钮
        {
            // Opens the account login screen and finishes this one, so returning from there does
            // not come back here.
            Intent intent = new Intent(this, AGPAccountLoginActivity.class);
            startActivity(intent);
            closeSelf();
        } else if (v.equals(btnIndexRegister)) // 平台注册按钮
        {
            Intent intent = new Intent(this, AGPNewAccountActivity.class);
            // The register screen receives the operation as an enum ordinal under the
            // "operationCode" extra.
            intent.putExtra("operationCode", ComponentEnums.ActionType.Register.ordinal());
            startActivity(intent);
            closeSelf();
        } else if (v.equals(ibIndexGuestLogin) || v.equals(btnIndexGuestLoginKR)) // 快速登录图标或快速登录按钮
        {
            mEglsProgress.show();
            // The login channel is passed as its enum ordinal in string form as the account type,
            // for example Quick.ordinal() 0 would become "0". Reordering LoginChannel changes the
            // value sent.
            mAGPPlayer.setAccountType(ComponentEnums.LoginChannel.Quick.ordinal() + "");
            // The same listener and PayInfo are reused for every channel. Only the account type
            // set just before differs between branches.
            AGPHelper.getInstance().login(AGPIndexActivity.this, AGPHelper.getInstance().isSwitchAccount(), mAGPPlayer,
                    mAGPProcessListener);
        } else if (v.equals(ibIndexChannelWeChat)) // 微信登录图标
        {
            mEglsProgress.show();
            mAGPPlayer.setAccountType(ComponentEnums.LoginChannel.WeChat.ordinal() + "");
            AGPHelper.getInstance().login(AGPIndexActivity.this, AGPHelper.getInstance().isSwitchAccount(), mAGPPlayer,
                    mAGPProcessListener);
        } else if (v.equals(ibIndexChannelQQ)) // QQ登录图标
        {
            mEglsProgress.show();
            mAGPPlayer.setAccountType(ComponentEnums.LoginChannel.QQ.ordinal() + "");
            AGPHelper.getInstance().login(AGPIndexActivity.this, AGPHelper.getInstance().isSwitchAccount(), mAGPPlayer,
                    mAGPProcessListener);
        } else if (v.equals(ibIndexChannelGoogle)) // Google登录小图标
        {
            mEglsProgress.show();
            mAGPPlayer.setAccountType(ComponentEnums.LoginChannel.GooglePlus.ordinal() + "");
            AGPHelper.getInstance().login(AGPIndexActivity.this, AGPHelper.getInstance().isSwitchAccount(), mAGPPlayer,
                    mAGPProcessListener);
        } else if (v.equals(ibIndexChannelFacebook)) // facebook登录小图标
        {
            mEglsProgress.show();
            mAGPPlayer.setAccountType(ComponentEnums.LoginChannel.Facebook.ordinal() + "");
            AGPHelper.getInstance().login(AGPIndexActivity.this, AGPHelper.getInstance().isSwitchAccount(), mAGPPlayer,
                    mAGPProcessListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.log("AGPIndexActivity -> onCreate()");
        super.onCreate(savedInstanceState);

        // 初始化数据
        initData();

        // 初始化布局
        setContentView(ResUtil.getLayoutId(this, "egls_agp_index_layout"));

        // 初始化控件
        initViews();
    }

    @Override
    protected void onDestroy() {
        DebugLog.log("AGPIndexActivity -> onDestroy()");
        super.onDestroy();
        // Pairs with registerReceiver in initData.
        if (mIndexReceiver != null) {
            unregisterReceiver(mIndexReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // 处理物理返回键的关闭
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // After a successful login the back key is swallowed: nothing is cancelled and the
            // screen stays open.
            if (isLogin) {
                flag = true;
            } else if (PlatformConfig.isKrServer()) // 韩服
            {
                if (AGPHelper.getInstance().getLoginListener() != null) {
                    AGPHelper.getInstance().getLoginListener().onLoginCancel();
                }
                if (!isCheckedAgreement || !isCheckedIntelligence) {
                    isCheckedAgreement = false;
                    isCheckedIntelligence = false;
                }
                closeSelf();
                flag = true;
            } else // 其它
            {
                if (AGPHelper.getInstance().getLoginListener() != null) {
                    AGPHelper.getInstance().getLoginListener().onLoginCancel();
                }
                closeSelf();
                flag = true;
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onPause() {
        DebugLog.log("AGPIndexActivity -> onPause()");
        super.onPause();

        // 关闭Activity切换动画
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DebugLog.log("AGPIndexActivity -> onRequestPermissionsResult():requestCode = " + requestCode);
        // 权限请求回调
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        DebugLog.log("AGPIndexActivity -> onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        DebugLog.log("AGPIndexActivity -> onStop()");
        super.onStop();
    }

    /**
     * Handles the broadcast sent for the screen's action, and reads the reply's details from
     * NativeManager rather than from the intent.
     */
    private class IndexReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no stateCode extra reads as 0, so it takes the dismiss-and-toast
            // branch below.
            int stateCode = intent.getIntExtra("stateCode", 0);
            DebugLog.log("IndexReceiver -> onReceive():stateCode = " + stateCode);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);

            if (stateCode == 2 || stateCode == 0) {
                DebugLog.log("IndexReceiver -> onReceive():progress dismiss");
                mEglsProgress.dismiss();
                DebugLog.log("IndexReceiver -> onReceive():toast show");
                // Uses "me" as the Context; it is set in initData, so this depends on
                // that assignment having run first.
                LogUtil.toast(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")));
            } else {
                // Request type, result and message are read from NativeManager in this order and
                // then passed together to responseLogin.
                int requestCode = NativeManager.getPassportRequestAction();
                DebugLog.log("IndexReceiver -> onReceive():requestCode = " + requestCode);
                AGPDebugUtil.printInfo("requestCode = " + requestCode);

                int resultCode = NativeManager.getPassportResponse();
                DebugLog.log("IndexReceiver -> onReceive():resultCode = " + resultCode);
                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                String strJson = NativeManager.getPassportMessage(); // 回调内容
                // The reply is handed to responseLogin before the progress is dismissed below, so
                // any UI that responseLogin starts runs while the progress is still up.
                AGPHelper.getInstance().responseLogin(me, mAGPPlayer, requestCode, resultCode, strJson);

                // For the five login request types, the dialog is closed only when resultCode is
                // non-zero. A successful login keeps it up until the queryAccount reply arrives.
                if ((requestCode == ComponentEnums.RequestType.loginQuick.ordinal())
                        || (requestCode == ComponentEnums.RequestType.loginThirdWeChat.ordinal())
                        || (requestCode == ComponentEnums.RequestType.loginThirdQQ.ordinal())
                        || (requestCode == ComponentEnums.RequestType.loginThirdGoogle.ordinal())
                        || (requestCode == ComponentEnums.RequestType.loginThirdFacebook.ordinal())) {
                    if (resultCode != 0) {
                        mEglsProgress.dismiss();
                    }
                } else if (requestCode == ComponentEnums.RequestType.queryAccount.ordinal()) {
                    mEglsProgress.dismiss();
                    if (resultCode == 0) {
                        // Hiding the frame leaves the Activity running; with isLogin set, the back
                        // key no longer closes it.
                        isLogin = true;
                        clIndexFrame.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
