/*
 * Shows a login screen that either logs in again with the most recently used stored account or
 * lets the user pick another login channel, and handles the result of each attempt. On creation it
 * reads the local player database into a last-account record and a list of accounts from
 * queryGuestPlayers, registers a broadcast receiver, and builds the view; when auto-login is on
 * and no account switch is in progress, it starts a login at once and keeps the frame hidden. Each
 * channel click builds a fresh PayInfo and calls AGPHelper.login, sharing one progress dialog and
 * one process listener. The receiver then reads request and result codes from NativeManager,
 * passes them to AGPHelper.responseLogin for whichever record was used last, and dismisses the
 * progress or closes the screen. The isOtherAccountPlayer flag, set by each login path, decides
 * which record the receiver reports on.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.CipherUtil;
import com.norlavex.platform.components.ComponentEnums.ActionType;
import com.norlavex.platform.components.ComponentEnums.LoginChannel;
import com.norlavex.platform.components.ComponentEnums.RequestType;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.interfaces.AGPProcessListener;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.player.PayInfo;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.PermissionUtil;
import com.norlavex.support.utils.ResUtil;

import java.util.ArrayList;

/**
 * One instance holds the state of one login session and is its own click listener. The receiver is
 * registered without a handler, so onReceive runs on the main thread alongside the click and
 * lifecycle callbacks that touch the same fields.
 */
public class AGPLoggedinActivity extends Activity implements View.OnClickListener {
    /**
     * Holds this activity as the Context that the receiver passes to responseLogin and to the
     * toast; assigned first thing in initData.
     */
    private Activity me = null;

    /**
     * Shown before every AGPHelper.login call. It is dismissed by the process listener on error or
     * cancel, or by the receiver when a response arrives.
     */
    private EglsProgress mEglsProgress = null;
    /**
     * Passed to every AGPHelper.login call from this screen; success is handled by the receiver
     * rather than by this listener.
     */
    private AGPProcessListener mAGPProcessListener = null;
    /**
     * Accounts read by setExistEglsAGPPlayer, in cursor order. This list is sent to the account
     * picker, and the "position" the picker returns is an index into it, so the list must not
     * change while the picker is open.
     */
    private ArrayList<PayInfo> eglsAgpPlayerList = null;
    /**
     * The record that is logged in and reported on when isOtherAccountPlayer is false; loaded from
     * the database in initData and replaced when the picker returns a selection.
     */
    private PayInfo lastAlreadyLoginAGPPlayer = null;
    /**
     * Built fresh on each channel click, so an earlier attempt's fields never carry over.
     */
    private PayInfo otherAccountAGPPlayer = null;
    private LoggedinReceiver mLoggedinReceiver = null;

    /**
     * Chooses which record the receiver hands to responseLogin: set true by every channel click
     * and reset to false by lastAccountLogin.
     */
    private boolean isOtherAccountPlayer = false;
    /**
     * Starts from the "isSelectChannel" intent extra; changeUI updates it only on non-KR servers.
     * The back key and the close button branch on it.
     */
    private boolean isSelectChannel = false;
    /**
     * Set true only when a queryAccount response returns 0. After that, onKeyDown still consumes
     * the back key but does nothing.
     */
    private boolean isLogin = false;

    /**
     * Nickname from the extra_3 column; when it is empty, changeUI shows the decrypted user
     * account instead.
     */
    private String lastNickName = null;
    /**
     * Key for the egls_account lookup, read only when setLastAlreadyLoginAGPPlayer is called with
     * true.
     */
    private String lastEglsAccount = null;

    // Layouts
    private ConstraintLayout clLoggedinFrame = null;
    private ImageButton ibLoggedinClose = null;
    private ImageView ivLoggedinChannelLast = null;
    private TextView tvLoggedinNicknameLast = null;
    private Button btnLoggedinConfirm = null;
    private Button btnLoggedinChannel = null;
    private TextView tvLoggedinHyphen = null;
    private Button btnLoggedinRegister = null;
    private TextView tvLoggedinTip = null;
    private ImageButton ibLoggedinChannelGuest = null;
    private ImageButton ibLoggedinChannelEgls = null;
    private ImageButton ibLoggedinChannelWeChat = null;
    private ImageButton ibLoggedinChannelQQ = null;
    private ImageButton ibLoggedinChannelGoogle = null;
    private ImageButton ibLoggedinChannelFacebook = null;
    private ImageButton ibLoggedinChannelGoogleKR = null;
    private ImageButton ibLoggedinChannelFacebookKR = null;
    private Button btnLoggedinGuestLoginKR = null;
    private ImageView ivLoggedinLineKR = null;
    private TextView tvLoggedinWarningKR = null;

    /**
     * --------------------------------------------------------------------------------------------
     *  #Generic
     * --------------------------------------------------------------------------------------------
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.log("AGPLoggedinActivity -> onCreate()");

        super.onCreate(savedInstanceState);

        // initData must run before initViews, because changeUI reads the auto-login flag,
        // lastNickName and the last account type that initData loads.
        this.initData();
        this.setContentView(ResUtil.getLayoutId(this, "egls_agp_loggedin_layout"));
        this.initViews();

        // This is the same condition under which changeUI hides the frame, so the login runs with
        // the screen hidden.
        if (AGPHelper.getInstance().isAutoLogin() && !AGPHelper.getInstance().isSwitchAccount()) {
            this.lastAccountLogin();
        }
    }

    @Override
    protected void onStart() {
        DebugLog.log("AGPLoggedinActivity -> onStart()");

        super.onStart();
    }

    @Override
    protected void onPause() {
        DebugLog.log("AGPLoggedinActivity -> onPause()");

        super.onPause();

        // Passing 0 for both animations removes the transition when this screen goes to the
        // background or finishes.
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        DebugLog.log("AGPLoggedinActivity -> onStop()");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in initData, so the receiver lives exactly from onCreate to
        // onDestroy.
        this.unregisterReceiver(this.mLoggedinReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("AGPLoggedinActivity -> onActivityResult():requestCode = " + requestCode);
        DebugLog.log("AGPLoggedinActivity -> onActivityResult():resultCode = " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // Permission results and the Tencent helper receive every result first, whatever its
        // request code.
        PermissionUtil.onActivityResult(this, requestCode, resultCode, data);

        // From: SDK or SNS
        AGSManager.getTencentHelper().onActivityResult(requestCode, resultCode, data);

        // From: AGPExistAccountActivity
        if (requestCode == ActionType.SelectExistAccount.ordinal()) {
            if (resultCode == ActionType.SelectExistAccountSuccess.ordinal()) {
                // The position defaults to 0 and indexes eglsAgpPlayerList, which held at least
                // one entry when the picker was started. For example, position 2 selects the third
                // account read from the database.
                int position = data.getIntExtra("position", 0);
                this.lastAlreadyLoginAGPPlayer = this.eglsAgpPlayerList.get(position);
                this.lastAccountLogin();
            } else if (resultCode == ActionType.SelectExistAccountAdd.ordinal()) {
                // Choosing to add an account opens AGPAccountLoginActivity marked as another
                // account, with an empty type and user account, and this screen finishes.
                Bundle accountBundle = new Bundle();
                accountBundle.putBoolean("isOtherAccount", true);
                accountBundle.putString("accountType", "");
                accountBundle.putString("userAccount", "");

                Intent intent = new Intent(AGPLoggedinActivity.this, AGPAccountLoginActivity.class);
                intent.putExtras(accountBundle);
                this.startActivity(intent);

                this.closeSelf();
            } else {
                // Any other result, such as backing out of the picker, shows the frame again after
                // it was hidden when the picker opened.
                this.clLoggedinFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DebugLog.log("AGPLoggedinActivity -> onRequestPermissionsResult():requestCode = " + requestCode);

        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for the back key, so the key is consumed even when nothing happens, for
        // example once isLogin is true.
        boolean flag = true;

        // Only the first back event is handled here. Repeated back events (repeat count above 0)
        // and all other keys fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (!this.isLogin) {
                if (this.isSelectChannel) {
                    // On KR servers the channel buttons are the only view, so back cancels the
                    // whole login. Elsewhere back returns from the channel list to the
                    // last-account view and makes the confirm button clickable again.
                    if (PlatformConfig.isKrServer()) {
                        if (AGPHelper.getInstance().getLoginListener() != null) {
                            AGPHelper.getInstance().getLoginListener().onLoginCancel();
                        }

                        this.closeSelf();
                    } else {
                        this.btnLoggedinConfirm.setClickable(true);

                        this.changeUI(false);
                    }
                } else {
                    // Outside the channel list, back reports a cancel to the login listener, if
                    // one is set, and closes the screen.
                    if (AGPHelper.getInstance().getLoginListener() != null) {
                        AGPHelper.getInstance().getLoginListener().onLoginCancel();
                    }

                    this.closeSelf();
                }
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    public void onClick(View v) {
        // The close button follows the same branches as the back key, but it also acts after
        // isLogin has been set.
        if (v.equals(this.ibLoggedinClose)) {
            if (this.isSelectChannel) {
                if (PlatformConfig.isKrServer()) {
                    if (AGPHelper.getInstance().getLoginListener() != null) {
                        AGPHelper.getInstance().getLoginListener().onLoginCancel();
                    }

                    this.closeSelf();
                } else {
                    this.changeUI(false);

                    this.btnLoggedinConfirm.setClickable(true);
                }
            } else {
                if (AGPHelper.getInstance().getLoginListener() != null) {
                    AGPHelper.getInstance().getLoginListener().onLoginCancel();
                }

                this.closeSelf();
            }
        } else if (v.equals(this.btnLoggedinRegister)) {
            // The ordinal of ActionType.Register is sent as "operationCode", and this screen
            // finishes, so returning from registration does not come back here.
            Intent intent = new Intent(this, AGPNewAccountActivity.class);
            intent.putExtra("operationCode", ActionType.Register.ordinal());
            this.startActivity(intent);

            this.closeSelf();
        } else if (v.equals(this.btnLoggedinConfirm)) {
            this.lastAccountLogin();
        } else if (v.equals(this.btnLoggedinChannel)) {
            // Confirm is made unclickable while the channel list is shown; it becomes clickable
            // again when the user returns to the last-account view through back or close.
            this.btnLoggedinConfirm.setClickable(false);

            this.changeUI(true);
        } else if (v.equals(this.ibLoggedinChannelGuest) || v.equals(this.btnLoggedinGuestLoginKR)) {
            // Guest login uses a PayInfo whose nickname comes from the egls_agp_text_guest string
            // and whose account type is the Quick ordinal written as decimal text, the same form
            // changeUI compares against.
            this.isOtherAccountPlayer = true;
            this.otherAccountAGPPlayer = new PayInfo();
            this.otherAccountAGPPlayer.setNickname(this.getString(ResUtil.getStringId(this, "egls_agp_text_guest")));
            this.otherAccountAGPPlayer.setAccountType("" + LoginChannel.Quick.ordinal());

            this.mEglsProgress.show();
            // The second argument is always true on this path; lastAccountLogin passes
            // isSwitchAccount instead.
            AGPHelper.getInstance().login(
                    this,
                    true,
                    this.otherAccountAGPPlayer,
                    this.mAGPProcessListener
            );
        } else if (v.equals(this.ibLoggedinChannelEgls)) {
            // With stored accounts, the frame is hidden and the picker opens, and onActivityResult
            // decides what happens next. With none, the user goes straight to the account login
            // screen and this one finishes.
            if (this.eglsAgpPlayerList != null && this.eglsAgpPlayerList.size() > 0) {
                Intent intent = new Intent(this, AGPExistAccountActivity.class);
                intent.putExtra("egls_player_list", this.eglsAgpPlayerList);
                this.clLoggedinFrame.setVisibility(View.GONE);
                this.startActivityForResult(intent, ActionType.SelectExistAccount.ordinal());
            } else {
                Bundle accountBundle = new Bundle();
                accountBundle.putBoolean("isOtherAccount", true);
                accountBundle.putString("accountType", "");
                accountBundle.putString("userAccount", "");

                Intent intent = new Intent(AGPLoggedinActivity.this, AGPAccountLoginActivity.class);
                intent.putExtras(accountBundle);
                this.startActivity(intent);

                this.closeSelf();
            }
        } else if (v.equals(this.ibLoggedinChannelWeChat)) {
            // WeChat and QQ follow the guest pattern but set only the account type, leaving the
            // nickname unset.
            this.isOtherAccountPlayer = true;
            this.otherAccountAGPPlayer = new PayInfo();
            this.otherAccountAGPPlayer.setAccountType("" + LoginChannel.WeChat.ordinal());

            this.mEglsProgress.show();
            AGPHelper.getInstance().login(
                    this,
                    true,
                    this.otherAccountAGPPlayer,
                    this.mAGPProcessListener
            );
        } else if (v.equals(this.ibLoggedinChannelQQ)) {
            this.isOtherAccountPlayer = true;
            this.otherAccountAGPPlayer = new PayInfo();
            this.otherAccountAGPPlayer.setAccountType("" + LoginChannel.QQ.ordinal());

            this.mEglsProgress.show();
            AGPHelper.getInstance().login(
                    this,
                    true,
                    this.otherAccountAGPPlayer,
                    this.mAGPProcessListener
            );
        } else if (v.equals(this.ibLoggedinChannelGoogle) || v.equals(this.ibLoggedinChannelGoogleKR)) {
            this.isOtherAccountPlayer = true;
            this.otherAccountAGPPlayer = new PayInfo();
            this.otherAccountAGPPlayer.setAccountType("" + LoginChannel.GooglePlus.ordinal());

            this.mEglsProgress.show();
            // When switching accounts with achievements initialized, the achievements sign-out
            // runs before the new Google login starts.
            if (AGSManager.getGoogleGamesHelper().isInitAchievement() && AGPHelper.getInstance().isSwitchAccount()) {
                AGSManager.getGoogleGamesHelper().signOutAchievement();
            }
            // On KR servers the second login argument follows isSwitchAccount; on other servers it
            // is always true.
            if (PlatformConfig.isKrServer()) {
                AGPHelper.getInstance().login(
                        this,
                        AGPHelper.getInstance().isSwitchAccount(),
                        this.otherAccountAGPPlayer,
                        this.mAGPProcessListener
                );
            } else {
                AGPHelper.getInstance().login(
                        this,
                        true,
                        this.otherAccountAGPPlayer,
                        this.mAGPProcessListener
                );
            }
        } else if (v.equals(this.ibLoggedinChannelFacebook) || v.equals(this.ibLoggedinChannelFacebookKR)) {
            this.isOtherAccountPlayer = true;
            this.otherAccountAGPPlayer = new PayInfo();
            this.otherAccountAGPPlayer.setAccountType("" + LoginChannel.Facebook.ordinal());

            this.mEglsProgress.show();
            // Same achievements sign-out and server split as the Google branch, with the account
            // type set to the Facebook ordinal.
            if (AGSManager.getGoogleGamesHelper().isInitAchievement() && AGPHelper.getInstance().isSwitchAccount()) {
                AGSManager.getGoogleGamesHelper().signOutAchievement();
            }
            if (PlatformConfig.isKrServer()) {
                AGPHelper.getInstance().login(
                        this,
                        AGPHelper.getInstance().isSwitchAccount(),
                        this.otherAccountAGPPlayer,
                        this.mAGPProcessListener
                );
            } else {
                AGPHelper.getInstance().login(
                        this,
                        true,
                        this.otherAccountAGPPlayer,
                        this.mAGPProcessListener
                );
            }
        }
    }

    /**
     * --------------------------------------------------------------------------------------------
     *  #Initialize
     * --------------------------------------------------------------------------------------------
     */

    private void initData() {
        // Assigned before anything else, because the receiver uses it as its Context.
        me = AGPLoggedinActivity.this;

        if (this.getIntent() != null) {
            // Defaults to false when the extra is absent, which selects the last-account view in
            // changeUI.
            this.isSelectChannel = this.getIntent().getBooleanExtra("isSelectChannel", false);
        }

        // The auto-login flag is stored on the shared AGPHelper instance, not on this screen;
        // onCreate, changeUI and the receiver all read it from there. It defaults to false when
        // the extra is absent.
        AGPHelper.getInstance().setAutoLogin(this.getIntent().getBooleanExtra("isEglsAutoLogin", false));
        DebugLog.log("AGPLoggedinActivity -> initData()：isEglsAutoLogin = " + AGPHelper.getInstance().isAutoLogin());

        // Initialize broadcast
        this.mLoggedinReceiver = new LoggedinReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlavex.platform.RECEIVER");
        registerReceiver(this.mLoggedinReceiver, intentFilter);

        // Initialize data
        this.setLastAlreadyLoginAGPPlayer(false);
        this.setExistEglsAGPPlayer();

        // Initialize EglsProgress
        this.mEglsProgress = new EglsProgress(this);
        // The dialog cannot be cancelled by the user, so only the listener or the receiver can
        // dismiss it.
        this.mEglsProgress.setMax(1);
        this.mEglsProgress.setCancelable(false);
        this.mEglsProgress.setVisibleProgress(false);

        // Initialize AGPProcessListener
        this.mAGPProcessListener = new AGPProcessListener() {
            @Override
            public void onFinish(Bundle data) {
                // Nothing to do.
            }

            @Override
            public void onError(Bundle data) {
                AGPLoggedinActivity.this.mEglsProgress.dismiss();
            }

            @Override
            public void onCancel(Bundle data) {
                AGPLoggedinActivity.this.mEglsProgress.dismiss();
            }
        };
    }

    /**
     * Binds every view and registers this activity as the click listener for each button, then
     * calls changeUI to choose which group of buttons is visible at start.
     */
    private void initViews() {
        this.clLoggedinFrame = (ConstraintLayout) this.findViewById(R.id.cl_loggedin_frame);

        this.ibLoggedinClose = (ImageButton) this.findViewById(R.id.ib_loggedin_close);
        this.ibLoggedinClose.setOnClickListener(this);

        this.ivLoggedinChannelLast = (ImageView) this.findViewById(R.id.iv_loggedin_channel_last);
        this.tvLoggedinNicknameLast = (TextView) this.findViewById(R.id.tv_loggedin_nickname_last);
        this.btnLoggedinConfirm = (Button) this.findViewById(R.id.btn_loggedin_confirm);
        this.btnLoggedinConfirm.setOnClickListener(this);
        this.btnLoggedinChannel = (Button) this.findViewById(R.id.btn_loggedin_channel);
        this.btnLoggedinChannel.setOnClickListener(this);
        this.tvLoggedinHyphen = (TextView) this.findViewById(R.id.tv_loggedin_hyphen);
        this.btnLoggedinRegister = (Button) this.findViewById(R.id.btn_loggedin_register);
        this.btnLoggedinRegister.setOnClickListener(this);

        this.tvLoggedinTip = (TextView) this.findViewById(R.id.tv_loggedin_tip);
        this.ibLoggedinChannelGuest = (ImageButton) this.findViewById(R.id.ib_loggedin_channel_guest);
        this.ibLoggedinChannelGuest.setOnClickListener(this);
        this.ibLoggedinChannelEgls = (ImageButton) this.findViewById(R.id.ib_loggedin_channel_egls);
        this.ibLoggedinChannelEgls.setOnClickListener(this);
        this.ibLoggedinChannelWeChat = (ImageButton) this.findViewById(R.id.ib_loggedin_channel_wechat);
        this.ibLoggedinChannelWeChat.setOnClickListener(this);
        this.ibLoggedinChannelQQ = (ImageButton) this.findViewById(R.id.ib_loggedin_channel_qq);
        this.ibLoggedinChannelQQ.setOnClickListener(this);
        this.ibLoggedinChannelGoogle = (ImageButton) this.findViewById(R.id.ib_loggedin_channel_google);
        this.ibLoggedinChannelGoogle.setOnClickListener(this);
        this.ibLoggedinChannelFacebook = (ImageButton) this.findViewById(R.id.ib_loggedin_channel_facebook);
        this.ibLoggedinChannelFacebook.setOnClickListener(this);

        this.ibLoggedinChannelGoogleKR = (ImageButton) this.findViewById(R.id.ib_loggedin_channel_google_kr);
        this.ibLoggedinChannelGoogleKR.setOnClickListener(this);
        this.ibLoggedinChannelFacebookKR = (ImageButton) this.findViewById(R.id.ib_loggedin_channel_facebook_kr);
        this.ibLoggedinChannelFacebookKR.setOnClickListener(this);
        this.btnLoggedinGuestLoginKR = (Button) this.findViewById(R.id.btn_loggedin_guest_login_kr);
        this.btnLoggedinGuestLoginKR.setOnClickListener(this);
        this.ivLoggedinLineKR = (ImageView) this.findViewById(R.id.iv_loggedin_line_kr);
        this.tvLoggedinWarningKR = (TextView) this.findViewById(R.id.tv_loggedin_warning_kr);

        // Uses the flag read from the intent, so a caller can open the screen directly on the
        // channel list.
        this.changeUI(this.isSelectChannel);
    }

    /**
     * Always starts from a new empty PayInfo. If the query returns no row, the record keeps no
     * fields and setLoginInfo is not called.
     */
    private void setLastAlreadyLoginAGPPlayer(boolean lastAccount) {
        this.lastAlreadyLoginAGPPlayer = new PayInfo();

        // Open DB
        AgpDatabaseManager agpDatabaseManager = new AgpDatabaseManager(this);
        Cursor cursor = null;
        // With true, the lookup uses the egls_account column and lastEglsAccount; with false, it
        // uses queryPlayerAccounts.
        if (lastAccount) {
            if (this.lastEglsAccount != null) {
                cursor = agpDatabaseManager.queryPlayer("egls_account", this.lastEglsAccount);
            }
        } else {
            cursor = agpDatabaseManager.queryPlayerAccounts();
        }

        // Read last account
        if (cursor.moveToFirst()) {
            String data;

            data = cursor.getString(cursor.getColumnIndex("account_type"));
            this.lastAlreadyLoginAGPPlayer.setAccountType(data);

            data = cursor.getString(cursor.getColumnIndex("login_type"));
            this.lastAlreadyLoginAGPPlayer.setLoginType(data);

            data = cursor.getString(cursor.getColumnIndex("user_account"));
            this.lastAlreadyLoginAGPPlayer.setUserAccount(data, false);

            data = cursor.getString(cursor.getColumnIndex("egls_account"));
            this.lastAlreadyLoginAGPPlayer.setEglsAccount(data, false);

            data = cursor.getString(cursor.getColumnIndex("user_password"));
            this.lastAlreadyLoginAGPPlayer.setUserPassword(data, false);

            data = cursor.getString(cursor.getColumnIndex("egls_uid"));
            this.lastAlreadyLoginAGPPlayer.setEglsUid(data);

            data = cursor.getString(cursor.getColumnIndex("channel_uid"));
            this.lastAlreadyLoginAGPPlayer.setChannelUid(data);

            data = cursor.getString(cursor.getColumnIndex("egls_token"));
            this.lastAlreadyLoginAGPPlayer.setEglsToken(data);

            data = cursor.getString(cursor.getColumnIndex("channel_token"));
            this.lastAlreadyLoginAGPPlayer.setChannelToken(data);

            // extra_3 holds the nickname, kept both in lastNickName and in the record.
            data = cursor.getString(cursor.getColumnIndex("extra_3"));
            this.lastNickName = data;
            this.lastAlreadyLoginAGPPlayer.setNickname(data);

            // The loaded record is also registered with AGPHelper as the current login info, but
            // only when a row was found.
            AGPHelper.getInstance().setLoginInfo(this.lastAlreadyLoginAGPPlayer);
        }

        // The cursor is closed before the database manager, so the cursor is never left open on a
        // closed database.
        if (cursor != null) {
            cursor.close();
        }

        // Close DB
        agpDatabaseManager.close();
    }

    /**
     * Rebuilds eglsAgpPlayerList on each call, one PayInfo per row of queryGuestPlayers, using the
     * same column mapping as the last-account loader. A null or empty cursor leaves the list
     * empty, which sends the Egls channel button straight to account login.
     */
    private void setExistEglsAGPPlayer() {
        this.eglsAgpPlayerList = new ArrayList<>();

        // Open DB
        AgpDatabaseManager agpDatabaseManager = new AgpDatabaseManager(this);
        Cursor cursor = agpDatabaseManager.queryGuestPlayers();

        // Add account
        if (cursor != null && cursor.moveToFirst()) {
            do {
                PayInfo eglsPlayer = new PayInfo();

                eglsPlayer.setAccountType(cursor.getString(cursor.getColumnIndex("account_type")));
                eglsPlayer.setLoginType(cursor.getString(cursor.getColumnIndex("login_type")));
                eglsPlayer.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")), false);
                eglsPlayer.setEglsAccount(cursor.getString(cursor.getColumnIndex("egls_account")), false);
                eglsPlayer.setUserPassword(cursor.getString(cursor.getColumnIndex("user_password")), false);
                eglsPlayer.setEglsUid(cursor.getString(cursor.getColumnIndex("egls_uid")));
                eglsPlayer.setChannelUid(cursor.getString(cursor.getColumnIndex("channel_uid")));
                eglsPlayer.setEglsToken(cursor.getString(cursor.getColumnIndex("egls_token")));
                eglsPlayer.setChannelToken(cursor.getString(cursor.getColumnIndex("channel_token")));
                eglsPlayer.setNickname(cursor.getString(cursor.getColumnIndex("extra_3")));

                this.eglsAgpPlayerList.add(eglsPlayer);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        // Close DB
        agpDatabaseManager.close();
    }

    /**
     * --------------------------------------------------------------------------------------------
     *  # Customize
     * --------------------------------------------------------------------------------------------
     */

    private class LoggedinReceiver extends BroadcastReceiver {
        /**
         * Handles the broadcast sent after each passport request. The intent carries only a state
         * code; the request and result codes are read from NativeManager.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0, which takes the first branch below.
            int stateCode = intent.getIntExtra("stateCode", 0);

            // Response: Progress
            DebugLog.log("LoggedinReceiver -> onReceive():stateCode = " + stateCode);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);
            // A state code of 0 or 2 only dismisses the progress and shows the egls_agp_sys_tip_5
            // toast; NativeManager is not read in that case.
            if ((stateCode == 2) || (stateCode == 0)) {
                DebugLog.log("LoggedinReceiver -> onReceive():progress dismiss");
                AGPLoggedinActivity.this.mEglsProgress.dismiss();
                DebugLog.log("LoggedinReceiver -> onReceive():toast show");
                LogUtil.toast(AGPLoggedinActivity.this.me, AGPLoggedinActivity.this.getString(ResUtil.getStringId(AGPLoggedinActivity.this.me, "egls_agp_sys_tip_5")));
            } else {
                // Response
                int requestCode = NativeManager.getPassportRequestAction();
                DebugLog.log("LoggedinReceiver -> onReceive():requestCode = " + requestCode);
                AGPDebugUtil.printInfo("requestCode = " + requestCode);
                int resultCode = NativeManager.getPassportResponse();
                DebugLog.log("LoggedinReceiver -> onReceive():resultCode = " + resultCode);
                AGPDebugUtil.printInfo("resultCode = " + resultCode);
                // The record sent to responseLogin is the one the last login path used: the
                // channel record after a channel click, the stored record after lastAccountLogin.
                if (AGPLoggedinActivity.this.isOtherAccountPlayer) {
                    AGPHelper.getInstance().responseLogin(
                            AGPLoggedinActivity.this.me,
                            AGPLoggedinActivity.this.otherAccountAGPPlayer,
                            requestCode,
                            resultCode,
                            NativeManager.getPassportMessage()
                    );
                } else {
                    AGPHelper.getInstance().responseLogin(
                            AGPLoggedinActivity.this.me,
                            AGPLoggedinActivity.this.lastAlreadyLoginAGPPlayer,
                            requestCode,
                            resultCode,
                            NativeManager.getPassportMessage()
                    );
                }

                // For the six login request types, a nonzero result dismisses the progress. Under
                // auto-login the screen also closes, because its frame is hidden and there is
                // nothing for the user to act on. A zero result leaves the progress showing.
                if (requestCode == RequestType.loginQuick.ordinal()
                        || requestCode == RequestType.login.ordinal()
                        || requestCode == RequestType.loginThirdWeChat.ordinal()
                        || requestCode == RequestType.loginThirdQQ.ordinal()
                        || requestCode == RequestType.loginThirdGoogle.ordinal()
                        || requestCode == RequestType.loginThirdFacebook.ordinal()) {
                    if (resultCode != 0) {
                        AGPLoggedinActivity.this.mEglsProgress.dismiss();

                        if (AGPHelper.getInstance().isAutoLogin()) {
                            AGPLoggedinActivity.this.closeSelf();
                        }
                    }
                } else if (requestCode == RequestType.queryAccount.ordinal()) {
                    // Every queryAccount response dismisses the progress. A result of 0 marks the
                    // session as logged in and hides the frame, after which back no longer
                    // cancels.
                    AGPLoggedinActivity.this.mEglsProgress.dismiss();

                    if (resultCode == 0) {
                        AGPLoggedinActivity.this.isLogin = true;

                        AGPLoggedinActivity.this.clLoggedinFrame.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Every exit path goes through here; it only finishes the activity and does not notify the
     * login listener itself.
     */
    private void closeSelf() {
        this.finish();
    }

    /**
     * Clears isOtherAccountPlayer so the receiver reports on lastAlreadyLoginAGPPlayer. Unlike the
     * channel logins, it passes isSwitchAccount as the second login argument.
     */
    private void lastAccountLogin() {
        this.isOtherAccountPlayer = false;

        this.mEglsProgress.show();
        AGPHelper.getInstance().login(
                this,
                AGPHelper.getInstance().isSwitchAccount(),
                this.lastAlreadyLoginAGPPlayer,
                this.mAGPProcessListener
        );
    }

    // UI
    private void changeUI(boolean isSelectChannel) {
        if (AGPHelper.getInstance().isAutoLogin() && !AGPHelper.getInstance().isSwitchAccount()) {
            // Under auto-login without an account switch, the frame stays hidden whatever the
            // argument is.
            this.clLoggedinFrame.setVisibility(View.GONE);
        } else {
            this.clLoggedinFrame.setVisibility(View.VISIBLE);

            if (PlatformConfig.isKrServer()) {
                // On KR servers the KR buttons, line and warning are always shown; this method
                // never hides them.
                this.ibLoggedinChannelGoogleKR.setVisibility(View.VISIBLE);
                this.ibLoggedinChannelFacebookKR.setVisibility(View.VISIBLE);
                this.btnLoggedinGuestLoginKR.setVisibility(View.VISIBLE);
                this.ivLoggedinLineKR.setVisibility(View.VISIBLE);
                this.tvLoggedinWarningKR.setVisibility(View.VISIBLE);
            } else {
                this.isSelectChannel = isSelectChannel;
                if (isSelectChannel) {
                    this.ivLoggedinChannelLast.setVisibility(View.GONE);
                    this.tvLoggedinNicknameLast.setVisibility(View.GONE);
                    this.btnLoggedinConfirm.setVisibility(View.GONE);
                    this.btnLoggedinChannel.setVisibility(View.GONE);
                    this.tvLoggedinHyphen.setVisibility(View.GONE);
                    this.btnLoggedinRegister.setVisibility(View.GONE);

                    this.tvLoggedinTip.setVisibility(View.VISIBLE);
                    // The guest icon appears only when the last account is not already a Quick
                    // account. The check relies on getAccountType returning a non-null value.
                    if (!this.lastAlreadyLoginAGPPlayer.getAccountType().equals("" + LoginChannel.Quick.ordinal())) {
                        this.ibLoggedinChannelGuest.setVisibility(View.VISIBLE);
                    }
                    this.ibLoggedinChannelEgls.setVisibility(View.VISIBLE);
                    // Each third-party icon is shown only when its PlatformConfig flag is set; the
                    // Egls icon is always shown in this view.
                    if (PlatformConfig.weChatSignInEnabled) {
                        this.ibLoggedinChannelWeChat.setVisibility(View.VISIBLE);
                    }
                    if (PlatformConfig.qqSignInEnabled) {
                        this.ibLoggedinChannelQQ.setVisibility(View.VISIBLE);
                    }
                    if (PlatformConfig.googleSignInEnabled) {
                        this.ibLoggedinChannelGoogle.setVisibility(View.VISIBLE);
                    }
                    if (PlatformConfig.facebookSignInEnabled) {
                        this.ibLoggedinChannelFacebook.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The last-account view hides every channel icon, including those that their
                    // flags made visible earlier.
                    this.tvLoggedinTip.setVisibility(View.GONE);
                    this.ibLoggedinChannelGuest.setVisibility(View.GONE);
                    this.ibLoggedinChannelEgls.setVisibility(View.GONE);
                    this.ibLoggedinChannelWeChat.setVisibility(View.GONE);
                    this.ibLoggedinChannelQQ.setVisibility(View.GONE);
                    this.ibLoggedinChannelGoogle.setVisibility(View.GONE);
                    this.ibLoggedinChannelFacebook.setVisibility(View.GONE);

                    this.ivLoggedinChannelLast.setVisibility(View.VISIBLE);
                    this.tvLoggedinNicknameLast.setVisibility(View.VISIBLE);
                    this.btnLoggedinConfirm.setVisibility(View.VISIBLE);
                    this.btnLoggedinChannel.setVisibility(View.VISIBLE);
                    this.tvLoggedinHyphen.setVisibility(View.VISIBLE);
                    this.btnLoggedinRegister.setVisibility(View.VISIBLE);

                    // If the nickname is empty, the decrypted stored user account is shown in its
                    // place.
                    if (FormatUtil.isEmpty(this.lastNickName)) {
                        this.tvLoggedinNicknameLast.setText(CipherUtil.decrypt(this.lastAlreadyLoginAGPPlayer.getUserAccount()));
                    } else {
                        this.tvLoggedinNicknameLast.setText(lastNickName);
                    }

                    // The icon is chosen by matching the stored account type against each
                    // LoginChannel ordinal as text. The literal is on the left, so a null or
                    // unknown type matches no branch and the icon is left unchanged.
                    if (("" + LoginChannel.Quick.ordinal()).equals(this.lastAlreadyLoginAGPPlayer.getAccountType())) {
                        this.ivLoggedinChannelLast.setImageResource(ResUtil.getDrawableId(this, "kr_76"));
                    } else if (("" + LoginChannel.EGLS.ordinal()).equals(this.lastAlreadyLoginAGPPlayer.getAccountType())) {
                        this.ivLoggedinChannelLast.setImageResource(ResUtil.getDrawableId(this, "kr_75"));
                    } else if (("" + LoginChannel.WeChat.ordinal()).equals(this.lastAlreadyLoginAGPPlayer.getAccountType())) {
                        this.ivLoggedinChannelLast.setImageResource(ResUtil.getDrawableId(this, "kr_111"));
                    } else if (("" + LoginChannel.QQ.ordinal()).equals(this.lastAlreadyLoginAGPPlayer.getAccountType())) {
                        this.ivLoggedinChannelLast.setImageResource(ResUtil.getDrawableId(this, "kr_102"));
                    } else if (("" + LoginChannel.GooglePlus.ordinal()).equals(this.lastAlreadyLoginAGPPlayer.getAccountType())) {
                        this.ivLoggedinChannelLast.setImageResource(ResUtil.getDrawableId(this, "kr_70_1"));
                    } else if (("" + LoginChannel.Facebook.ordinal()).equals(this.lastAlreadyLoginAGPPlayer.getAccountType())) {
                        this.ivLoggedinChannelLast.setImageResource(ResUtil.getDrawableId(this, "kr_69"));
                    }
                }
            }
        }
    }
}
