/*
 * Lets the user change the password of a locally stored account. initData loads that account's row
 * through AgpDatabaseManager into a PayInfo. onClick checks the three fields, compares the old
 * password with the decrypted stored one and then asks NativeManager for the change.
 * ModifyReceiver listens on the platform receiver action. When a changePassword response reports
 * success, it blanks the stored password, makes this account the only last-login entry, saves the
 * player row and finishes with a re-login tip and the ModifyPasswordSuccess result.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norlavex.platform.components.CipherUtil;
import com.norlavex.platform.components.ComponentEnums.LoginChannel;
import com.norlavex.platform.components.ComponentEnums.RequestType;
import com.norlavex.platform.components.ComponentEnums.ResultCode;
import com.norlavex.platform.components.ComponentEnums.ActionType;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.player.PayInfo;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;

/**
 * 修改密码界面
 */
public class AGPModifyActivity extends Activity implements View.OnClickListener {
	/**
	 * Assigned in initData and used as the context for strings and toasts, including inside the
	 * receiver; being static, it refers to the most recently created instance.
	 */
	private static Activity me;
	private ImageButton ibModifyClose;
	private EditText etModifyOldPassword;
	private EditText etModifyNewPassword;
	private EditText etModifyConfirmPassword;
	private Button btnModifySubmit;
	private ModifyReceiver mModifyReceiver;
	/**
	 * Filled from the database row in setModifyAGPPlayer; when no row matches, it stays a fresh
	 * PayInfo with its fields unset.
	 */
	private PayInfo mAGPPlayer = null;
	private String newPassword = null;

	/**
	 * 回调登录接口
	 */
	private void callbackReLogin(int accountType) {
		String text = "";
		if (accountType == LoginChannel.Quick.ordinal()) {
			text = getString(ResUtil.getStringId(me, "egls_agp_sys_tip_53"));
		} else if (accountType == LoginChannel.EGLS.ordinal()) {
			text = getString(ResUtil.getStringId(me, "egls_agp_sys_tip_53"));
		} else if (accountType == LoginChannel.GooglePlus.ordinal()) {
			text = getString(ResUtil.getStringId(me, "egls_agp_sys_tip_53"));
		}else if (accountType == LoginChannel.Facebook.ordinal()) {
			text = getString(ResUtil.getStringId(me, "egls_agp_sys_tip_53"));
		}
		LogUtil.toast(me, text);
		setResult(ActionType.ModifyPasswordSuccess.ordinal());
		closeSelf();
	}
	
	private void closeSelf() {
		finish();
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 初始化
	 */
	private void initData() {
		me = this;
		mModifyReceiver = new ModifyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.norlavex.platform.RECEIVER");
		registerAppReceiver(mModifyReceiver, intentFilter);
		// The account to edit comes from the userAccount extra of the starting intent; if that
		// extra is absent, null is passed on to the database query.
		Intent intent = getIntent();
		String modifyAccount = intent.getStringExtra("userAccount");
		mAGPPlayer = new PayInfo();
		setModifyAGPPlayer(modifyAccount);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		ibModifyClose = (ImageButton) findViewById(ResUtil.getId(this, "ib_modify_close"));
		ibModifyClose.setOnClickListener(this);
		etModifyOldPassword = (EditText) findViewById(ResUtil.getId(this, "et_modify_old_password"));
		etModifyNewPassword = (EditText) findViewById(ResUtil.getId(this, "et_modify_new_password"));
		etModifyConfirmPassword = (EditText) findViewById(ResUtil.getId(this, "et_modify_confirm_password"));
		btnModifySubmit = (Button) findViewById(ResUtil.getId(this, "btn_modify_submit"));
		btnModifySubmit.setOnClickListener(this);
	}
	
	/**
	 * 设置修改密码的AGPPlayer数据
	 */
	private void setModifyAGPPlayer(String account){
		AgpDatabaseManager databaseManager = new AgpDatabaseManager(this);
		Cursor cursor = databaseManager.queryPlayer("user_account", account);
		// Only the first row of the cursor is copied; if there is no row, mAGPPlayer keeps its
		// empty state and the later old-password check works on an unset value.
		if (cursor.moveToFirst()) {
			String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
			mAGPPlayer.setAccountType(accountType);
			String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
			mAGPPlayer.setLoginType(loginType);
			// The user account comes from the method argument, not from the cursor, while every
			// other field is read from its column.
			mAGPPlayer.setUserAccount(account, false);
			String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
			mAGPPlayer.setEglsAccount(eglsAccount, false);
			String password = cursor.getString(cursor.getColumnIndex("user_password"));
			mAGPPlayer.setUserPassword(password, false);
			String eglsUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
			mAGPPlayer.setEglsUid(eglsUid);
			String channelUid = cursor.getString(cursor.getColumnIndex("channel_uid"));
			mAGPPlayer.setChannelUid(channelUid);
			String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
			mAGPPlayer.setEglsToken(eglsToken);
			String channelToken = cursor.getString(cursor.getColumnIndex("channel_token"));
			mAGPPlayer.setChannelToken(channelToken);
			// The generic extra_1, extra_2 and extra_3 columns hold the mobile number, the mail
			// address and the nickname.
			mAGPPlayer.setMobile(cursor.getString(cursor.getColumnIndex("extra_1")), false);
			mAGPPlayer.setMail(cursor.getString(cursor.getColumnIndex("extra_2")));
			mAGPPlayer.setNickname(cursor.getString(cursor.getColumnIndex("extra_3")));
		}
		// The cursor and the database manager are closed whether or not a row was found.
		if (cursor != null) {
			cursor.close();
		}
		databaseManager.close();
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View view) {
		if (view.equals(ibModifyClose)) {
			setResult(ActionType.ModifyPasswordCancel.ordinal());
			closeSelf();
		} else if (view.equals(btnModifySubmit)) {
			String oldPassword = etModifyOldPassword.getText().toString();
			newPassword = etModifyNewPassword.getText().toString();
			String confirmPassword = etModifyConfirmPassword.getText().toString();
			// Checks run in order and stop at the first failure, each with its own tip: empty old
			// password, empty new password, empty confirmation, then a confirmation that differs
			// from the new password.
			if (oldPassword == null || oldPassword.equals("")) {
				LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_49")));
			} else if (newPassword == null || newPassword.equals("")) {
				LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_50")));
			} else if (confirmPassword == null || confirmPassword.equals("")) {
				LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_52")));
			} else if (!confirmPassword.equals(newPassword)) {
				LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_56")));
			} else {
				// The stored password goes through CipherUtil.decrypt and is compared locally with
				// the typed old password; only on a match is the change request sent, otherwise a
				// mismatch tip is shown and nothing reaches the native layer.
				String password = CipherUtil.decrypt(mAGPPlayer.getUserPassword());
				if (password.equals(oldPassword)) {
					NativeManager.requestEglsPasswordModify(oldPassword, newPassword);
				} else {
					LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_55")));
				}
			}
		}
	}

	/**
	 * 密码修改广播
	 */
	private class ModifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int stateCode = intent.getIntExtra("stateCode", 0);
			DebugLog.log("ModifyReceiver -> onReceive:stateCode = " + stateCode);
			AGPDebugUtil.printInfo("stateCode = " + stateCode);
			// A missing stateCode extra defaults to 0 and is treated like 2: a generic tip is
			// shown and the method returns, leaving the screen open for another attempt.
			if (stateCode == 2 || stateCode == 0) {
				LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")));
				return;
			}
			int requestCode = NativeManager.getPassportRequestAction();
			DebugLog.log("ModifyReceiver -> onReceive:requestCode = " + requestCode);
			AGPDebugUtil.printInfo("requestCode = " + requestCode);
			int resultCode = NativeManager.getPassportResponse();
			DebugLog.log("ModifyReceiver -> onReceive:resultCode = " + resultCode);
			AGPDebugUtil.printInfo("resultCode = " + resultCode);
			// Broadcasts for other request types on the same action are ignored; codes are
			// compared with enum ordinals, so reordering those enums changes the match.
			if (requestCode == RequestType.changePassword.ordinal()) {
				if (resultCode == ResultCode.SUCCESS.ordinal()) {
					AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_57")));
					// The password is blanked before the row is rewritten, so the player saved
					// below carries an empty password instead of the old one.
					mAGPPlayer.setUserPassword("", false);
					AgpDatabaseManager databaseManager = new AgpDatabaseManager(me);
					// The "last" table is emptied and then given only this player's egls account, so
					// this account becomes the single last-login entry.
					databaseManager.clearLastTable();
					databaseManager.replaceLast(mAGPPlayer.getEglsAccount());
					// Writes the updated player copy, blanked password included, back through the
					// database manager before it is closed.
					databaseManager.replacePlayer(mAGPPlayer);
					databaseManager.close();
					// getAccountType holds the account_type column read in setModifyAGPPlayer, so it is
					// parsed back to an int to pick the re-login message.
					callbackReLogin(Integer.parseInt(mAGPPlayer.getAccountType()));
				} else {
					// On failure only the server message is shown, and the screen stays open so
					// the user can submit again.
					LogUtil.toast(me, NativeManager.getPassportMessage());
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.log("AGPModifyActivity -> onCreate");
		super.onCreate(savedInstanceState);
		// initData registers the receiver and loads the account before the layout is inflated, so
		// mAGPPlayer is filled before any submit click can happen.
		initData();
		setContentView(ResUtil.getLayoutId(this, "egls_agp_modify_layout"));
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		DebugLog.log("AGPModifyActivity -> onDestroy");
		super.onDestroy();
		// Removes the receiver that initData registered.
		if(mModifyReceiver != null){
			unregisterReceiver(mModifyReceiver);
		}
	}

	/**
	 * Activity暂停取消动画
	 */
	@Override
	protected void onPause() {
		DebugLog.log("AGPModifyActivity -> onPause");
		super.onPause();
		// Passing 0 for both animations removes the transition when this screen pauses.
		overridePendingTransition(0, 0);
	}
}
