/*
 * Account login screen. onCreate registers a broadcast receiver and builds the PayInfo that
 * carries the account before binding views. Submit checks the input, puts the account and password
 * on the PayInfo, shows a progress dialog and calls AGPHelper.login. The passport reply comes back
 * as a broadcast: the inner receiver reads it from NativeManager, passes it to
 * AGPHelper.responseLogin and then dismisses the progress or hides the login frame. Back and close
 * return to the saved-account screen when the database has a last account, otherwise to the index
 * screen.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.ComponentEnums.ActionType;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.ComponentEnums.LoginChannel;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.ComponentEnums.RequestType;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.interfaces.AGPProcessListener;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.player.PayInfo;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.PermissionUtil;
import com.norlavex.support.utils.ResUtil;

@SuppressWarnings("deprecation")
public class AGPAccountLoginActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.print("AGPAccountLoginActivity -> onCreate()");

        // initData comes first so the receiver, PayInfo and progress dialog exist before any
        // click. initViews must follow setContentView because it looks views up in the inflated
        // layout.
        initData();

        setContentView(ResUtil.getLayoutId(this, "egls_agp_accountlogin_layout"));
        initViews();
    }

    @Override
    protected void onStart() {
        DebugLog.print("AGPAccountLoginActivity -> onStart()");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        DebugLog.print("AGPAccountLoginActivity -> onDestroy()");
        super.onDestroy();

        // Pairs with registerReceiver in initData. If it were left registered, the receiver would
        // outlive the finished activity.
        if (mAccountLoginReceiver != null)
            unregisterReceiver(mAccountLoginReceiver);
    }

    @Override
    protected void onPause() {
        DebugLog.print("AGPAccountLoginActivity -> onPause()");
        super.onPause();

        // Zero resources turn off the transition animation for this screen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        DebugLog.print("AGPAccountLoginActivity -> onStop()");
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        // Only the first back event is handled here. Repeats from a held key, and all other keys,
        // go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            // After a successful queryAccount reply sets isLogin, back is still consumed but does
            // nothing, so the screen cannot be left this way.
            if (!isLogin) {
                AgpDatabaseManager databaseManager = new AgpDatabaseManager(this);

                // A saved last account leads to AGPLoggedinActivity, otherwise to
                // AGPIndexActivity. The database is closed before the new screen starts.
                Intent intent = databaseManager.isLastHaveData() ? new Intent(this, AGPLoggedinActivity.class)
                        : new Intent(this, AGPIndexActivity.class);

                databaseManager.close();

                startActivity(intent);

                closeSelf();
            }

            result = true;
        } else
            result = super.onKeyDown(keyCode, event);

        return result;
    }

    @Override
    public void onClick(View view) {

        // Works like back, but without the isLogin check, so close always leaves the screen.
        if (view.equals(ibAccountLoginClose)) {

            AgpDatabaseManager databaseManager = new AgpDatabaseManager(this);

            Intent intent = databaseManager.isLastHaveData() ? new Intent(this, AGPLoggedinActivity.class)
                    : new Intent(this, AGPIndexActivity.class);

            databaseManager.close();

            startActivity(intent);

            closeSelf();

        } else if (view.equals(btnAccountLoginForget)) {
            startActivity(new Intent(this, AGPForgetActivity.class));
        } else if (view.equals(btnAccountLoginRegister)) {

            Intent intent = new Intent(this, AGPNewAccountActivity.class);

            // The register screen reads the operation from the Register ordinal in this extra.
            intent.putExtra("operationCode", ActionType.Register.ordinal());

            startActivity(intent);

            closeSelf();
        } else if (view.equals(btnAccountLoginSubmit)) {

            currentUserAccount = this.etAccountLoginUsername.getText().toString();

            String userPassword = this.etAccountLoginPassword.getText().toString();

            // An empty account shows tip 1 and no request is sent.
            if ((currentUserAccount == null) || (currentUserAccount.equals(""))) {

                LogUtil.toast(me, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_1")));
            } else {

                // When the account splits into more than one piece on whitespace, the pieces are
                // joined with no separator, so "ab cd" becomes "abcd". The result is written back
                // to the field so the user sees the account that is sent.
                String[] splite = FormatUtil.spliteWithSpace(currentUserAccount);

                if (splite.length > 1) {

                    String accountStr = "";

                    for (int i = 0; i < splite.length; i++) {
                        accountStr += splite[i];
                    }

                    currentUserAccount = accountStr.trim();

                    this.etAccountLoginUsername.setText(currentUserAccount);
                }

                // An empty password shows tip 2 and stops before anything is stored on the
                // PayInfo.
                if ((userPassword == null) || (userPassword.equals(""))) {
                    LogUtil.toast(me, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_2")));
                } else {

                    // The password is stored encrypted on the player object that is sent
                    // to login.
                    mAGPPlayer.setUserAccount(currentUserAccount, true);
                    mAGPPlayer.setUserPassword(userPassword, true);

                    // This dialog is dismissed by onCancel or onError below, or by the receiver.
                    // onFinish leaves it as it is.
                    this.mEglsProgress.show();

                    // The account type is set to the ordinal of the EGLS channel, which replaces any
                    // account type taken from the intent.
                    mAGPPlayer.setAccountType("" + LoginChannel.EGLS.ordinal());

                    // Whether this is an account switch comes from AGPHelper's own state, not from
                    // this screen.
                    AGPHelper.getInstance().login(this, AGPHelper.getInstance().isSwitchAccount(), mAGPPlayer, new AGPProcessListener() {

                        @Override
                        public void onCancel(Bundle bundle) {

                            AGPAccountLoginActivity.this.mEglsProgress.dismiss();
                        }

                        @Override
                        public void onError(Bundle bundle) {
                            AGPAccountLoginActivity.this.mEglsProgress.dismiss();
                        }

                        @Override
                        public void onFinish(Bundle bundle) {
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        DebugLog.print("AGPAccountLoginActivity -> onRequestPermissionsResult():requestCode = " + requestCode);

        // Permission results go to PermissionUtil, which handles the requests made from this
        // screen.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        DebugLog.print("AGPAccountLoginActivity -> onActivityResult():requestCode = " + requestCode);

        DebugLog.print("AGPAccountLoginActivity -> onActivityResult():resultCode = " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // Activity results also go to PermissionUtil after the default handling.
        PermissionUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    private void changeUI() {

        // The register button and its hyphen are made visible only on the CN server. Elsewhere
        // they keep the visibility set in the layout.
        if (PlatformConfig.isCnServer()) {

            this.btnAccountLoginRegister.setVisibility(View.VISIBLE);
            this.tvAccountLoginHyphen.setVisibility(View.VISIBLE);
        }
    }

    private void closeSelf() {
        finish();
    }

    private void initData() {

        // This static is used by the receiver for responseLogin and toasts. It always points to
        // the most recently created instance.
        me = this;

        this.mAccountLoginReceiver = new AccountLoginReceiver();

        IntentFilter intentFilter = new IntentFilter();

        // Only broadcasts with this action reach the receiver. Which request they answer is read
        // later from NativeManager.
        intentFilter.addAction("com.norlavex.platform.RECEIVER");

        registerReceiver(this.mAccountLoginReceiver, intentFilter);

        this.mAGPPlayer = new PayInfo();

        // With no extra the default is true, and the PayInfo stays empty until submit. When false,
        // the account type and account come from the intent, and false marks the account as not
        // yet encrypted.
        this.isOtherAccount = getIntent().getBooleanExtra("isOtherAccount", true);
        String accountType = getIntent().getStringExtra("accountType");
        this.currentUserAccount = getIntent().getStringExtra("userAccount");

        if (!this.isOtherAccount) {

            this.mAGPPlayer.setAccountType(accountType);

            this.mAGPPlayer.setUserAccount(this.currentUserAccount, false);
        }

        this.mEglsProgress = new EglsProgress(this);

        // With a max of 1, no cancel and the bar hidden, the dialog works as a busy screen that
        // back cannot close.
        this.mEglsProgress.setMax(1);
        this.mEglsProgress.setCancelable(false);
        this.mEglsProgress.setVisibleProgress(false);
    }

    private void initViews() {

        this.clAccountLoginFrame = ((ConstraintLayout) findViewById(ResUtil.getId(this, "cl_accountlogin_frame")));
        this.ibAccountLoginClose = ((ImageButton) findViewById(ResUtil.getId(this, "ib_accountlogin_close")));
        this.ibAccountLoginClose.setOnClickListener(this);

        this.etAccountLoginUsername = ((EditText) findViewById(ResUtil.getId(this, "et_accountlogin_username")));
        this.etAccountLoginPassword = ((EditText) findViewById(ResUtil.getId(this, "et_accountlogin_password")));
        this.btnAccountLoginSubmit = ((Button) findViewById(ResUtil.getId(this, "btn_accountlogin_submit")));
        this.btnAccountLoginSubmit.setOnClickListener(this);
        this.btnAccountLoginForget = ((Button) findViewById(ResUtil.getId(this, "btn_accountlogin_forget")));
        this.btnAccountLoginForget.setOnClickListener(this);
        this.btnAccountLoginRegister = ((Button) findViewById(ResUtil.getId(this, "btn_accountlogin_register")));
        this.btnAccountLoginRegister.setOnClickListener(this);
        this.tvAccountLoginHyphen = ((TextView) findViewById(ResUtil.getId(this, "tv_accountlogin_hyphen")));

        // Runs after the views are bound because it changes their visibility.
        changeUI();
    }

    /**
     * Handles passport results sent on "com.norlavex.platform.RECEIVER".
     */
    private class AccountLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra reads as 0, which goes to the toast branch below.
            int stateCode = intent.getIntExtra("stateCode", 0);

            DebugLog.print("AccountLoginReceiver -> onReceive()stateCode = " + stateCode);

            AGPDebugUtil.printInfo("stateCode = " + stateCode);

            int requestCode = NativeManager.getPassportRequestAction();

            // Only login replies are this screen's: the forgot-password screens above it send
            // their own requests.
            if ((requestCode != RequestType.login.ordinal()) && (requestCode != RequestType.queryAccount.ordinal())) {
                return;
            }

            // State codes 0 and 2 dismiss the progress and show tip 5. Any other state is treated
            // as a passport reply and read from NativeManager.
            if ((stateCode != 2) && (stateCode != 0)) {

                DebugLog.print("AccountLoginReceiver -> onReceive()requestCode = " + requestCode);

                AGPDebugUtil.printInfo("requestCode = " + requestCode);

                int resultCode = NativeManager.getPassportResponse();

                DebugLog.print("AccountLoginReceiver -> onReceive()resultCode = " + resultCode);

                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                String resultMessage = NativeManager.getPassportMessage();

                // AGPHelper acts on the reply before this screen updates its own views.
                AGPHelper.getInstance().responseLogin(AGPAccountLoginActivity.me, AGPAccountLoginActivity.this.mAGPPlayer, requestCode, resultCode, resultMessage);

                // A login reply with result 0 leaves the progress showing, while a non-zero result
                // dismisses it. A queryAccount reply always dismisses it, and result 0 marks the
                // user as logged in and hides the login frame.
                if (requestCode == RequestType.login.ordinal()) {
                    if (resultCode != 0)
                        AGPAccountLoginActivity.this.mEglsProgress.dismiss();
                } else if (requestCode == RequestType.queryAccount.ordinal()) {

                    AGPAccountLoginActivity.this.mEglsProgress.dismiss();

                    if (resultCode == 0) {

                        AGPAccountLoginActivity.this.isLogin = true;

                        if (AGPAccountLoginActivity.this.clAccountLoginFrame != null)
                            AGPAccountLoginActivity.this.clAccountLoginFrame.setVisibility(View.GONE);
                    }
                }
            } else {

                DebugLog.print("AccountLoginReceiver -> onReceive():progress dismiss");

                AGPAccountLoginActivity.this.mEglsProgress.dismiss();

                DebugLog.print("AccountLoginReceiver -> onReceive():toast show");

                LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")));
            }
        }
    }

    private ConstraintLayout clAccountLoginFrame;
    private ImageButton ibAccountLoginClose;
    private EditText etAccountLoginUsername;
    private EditText etAccountLoginPassword;
    private Button btnAccountLoginSubmit;
    private Button btnAccountLoginForget;
    private Button btnAccountLoginRegister;
    private TextView tvAccountLoginHyphen;

    /**
     * Created and registered in initData; onDestroy unregisters it when it is not null.
     */
    private AccountLoginReceiver mAccountLoginReceiver = null;

    /**
     * Holds the account data sent to login and handed back to responseLogin, so both sides see the
     * same object.
     */
    private PayInfo mAGPPlayer = null;

    /**
     * Set only by a successful queryAccount reply; once set, the back key stops navigating.
     */
    private boolean isLogin = false;
    private static Activity me = null;

    private boolean isOtherAccount = false;

    /**
     * Starts as the intent's account, and on submit becomes the typed value with whitespace
     * removed.
     */
    private String currentUserAccount = null;

    private EglsProgress mEglsProgress;
}
