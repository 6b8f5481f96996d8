/*
 * Lets the user request a verification code by email or mobile and then reset the password with
 * it; the channel is chosen by the "isFindByEmail" and "isFindByMobile" extras. Requests go out
 * through static NativeManager calls. Results come back as a "com.norlavex.platform.RECEIVER"
 * broadcast, which FindReceiver handles by reading the last request, response and message from
 * NativeManager. initData must run before initViews because the views use me, and the receiver
 * registered in initData is unregistered in onDestroy. After a successful mail reset, the stored
 * password for the account is blanked in the local database and the screen closes.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norlavex.platform.components.CipherUtil;
import com.norlavex.platform.components.ComponentEnums;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

public class AGPFindActivity extends Activity implements View.OnClickListener {

	private Activity me;

	/**
	 * Locks the get-code view for 60 seconds, updating it once per second.
	 */
	private TimeCount mTimeCount = null;

	private FindReceiver mFindReceiver = null;

	private ImageButton ibFindClose;

	private ImageView ivFindAccount;
	private EditText etFindAccount;

	private ImageView ivFindVerify;
	private EditText etFindVerify;

	private EglsAutoScaleMinSizeTextView asmstvFindVerify;

	private Button btnFindConfirm;

	/**
	 * Both flags are false when the extras are absent. In that case changeUI keeps the layout's
	 * icons, and neither a code request nor a reset request is sent.
	 */
	private boolean isFindByEmail = false;
	private boolean isFindByMobile = false;
	/**
	 * This is set only after a successful mail reset, and it is checked after every non-error
	 * broadcast to decide whether to close.
	 */
	private boolean isFindSuccess = false;
	/**
	 * The account last typed when sending a code or confirming. The receiver uses it to find the
	 * local row to update.
	 */
	private String userAccount;
	private String verificationCode;
	private EglsProgress mEglsProgress;

	private void initData() {
		me = this;
		isFindByEmail = this.getIntent().getBooleanExtra("isFindByEmail", false);
		isFindByMobile = this.getIntent().getBooleanExtra("isFindByMobile", false);
		mTimeCount = new TimeCount(60000, 1000);
		mFindReceiver = new FindReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.norlavex.platform.RECEIVER");
		// From API 33 on, the receiver is registered as not exported, so only broadcasts from this
		// app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mFindReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mFindReceiver, intentFilter);
		}

		// Blocking dialog with max 1 and its progress bar hidden. It cannot be cancelled by the
		// user, so it stays up until the receiver dismisses it.
		mEglsProgress = new EglsProgress(this);
		mEglsProgress.setMax(1);
		mEglsProgress.setCancelable(false);
		mEglsProgress.setVisibleProgress(false);
	}

	private void initViews() {
		ibFindClose = (ImageButton) findViewById(ResUtil.getId(me, "ib_find_close"));
		ibFindClose.setOnClickListener(this);

		asmstvFindVerify = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil.getId(me, "asmstv_find_verify"));
		asmstvFindVerify.setOnClickListener(this);

		btnFindConfirm = (Button) findViewById(ResUtil.getId(me, "btn_find_confirm"));
		btnFindConfirm.setOnClickListener(this);

		etFindAccount = (EditText) findViewById(ResUtil.getId(me, "et_find_account"));
		etFindVerify = (EditText) findViewById(ResUtil.getId(me, "et_find_verify"));

		ivFindAccount = (ImageView) findViewById(ResUtil.getId(me, "iv_find_account"));
		ivFindVerify = (ImageView) findViewById(ResUtil.getId(me, "iv_find_verify"));

		// Must run after the image views above are found, since it sets their backgrounds.
		changeUI();
	}

	private void changeUI() {
		// Mobile is checked first, so if both extras are true the mobile icons are shown.
		if (isFindByMobile) {
			ivFindAccount.setBackground(getResources().getDrawable(ResUtil.getDrawableId(me, "kr_117_1")));
			ivFindVerify.setBackground(getResources().getDrawable(ResUtil.getDrawableId(me, "kr_112_1")));
		} else if (isFindByEmail) {
			ivFindAccount.setBackground(getResources().getDrawable(ResUtil.getDrawableId(me, "kr_114_1")));
			ivFindVerify.setBackground(getResources().getDrawable(ResUtil.getDrawableId(me, "kr_118_1")));
		}
	}

	@Override
	public void onClick(View v) {
		// 关闭
		if (v.equals(ibFindClose)) {
			closeSelf();
		}

		// 获取验证码
		else if (v.equals(asmstvFindVerify)) {
			userAccount = etFindAccount.getText().toString();
			if (!TextUtils.isEmpty(userAccount)) {
				// 使用邮箱找回密码
				if (isFindByEmail) {
					if (FormatUtil.isEmail(userAccount)) {
						// The timer starts before the send, so the view locks as soon as a
						// well-formed address is given, whatever the server replies. A malformed
						// address only toasts and leaves the view clickable.
						mTimeCount.start();
						NativeManager.requestEglsCaptchaSend(
								userAccount, "MAIL",
								String.valueOf(ComponentEnums.RequestType.captchaSendForPasswordReset.ordinal()));
					} else {
						LogUtil.toast(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_22")));
					}
				}

				// 使用手机找回密码
				if (isFindByMobile) {
					// The email and mobile checks are separate ifs, so when both flags are set,
					// both checks run on the same input.
					if (FormatUtil.isPhoneNumber(userAccount)) {
						mTimeCount.start();
						NativeManager.requestEglsCaptchaSend(
								userAccount, "MOBILE",
								String.valueOf(ComponentEnums.RequestType.captchaSendForPasswordReset.ordinal()));
					} else {
						LogUtil.toast(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_21")));
					}
				}
			} else {
				LogUtil.toast(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_10")));
			}
		}

		// 重置密码
		else if (v.equals(btnFindConfirm)) {
			userAccount = etFindAccount.getText().toString();
			verificationCode = etFindVerify.getText().toString();
			// An empty account toasts tip_10 and an empty code toasts tip_11. Only when both are
			// filled is the account validated against the chosen channel.
			if (TextUtils.isEmpty(userAccount)) {
				LogUtil.toast(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_10")));
			} else if (!TextUtils.isEmpty(verificationCode)) {
				// 使用邮箱找回密码
				if (isFindByEmail) {
					if (FormatUtil.isEmail(userAccount)) {
						NativeManager.requestEglsPasswordReset(userAccount, verificationCode);
						// The dialog is dismissed by the receiver's network error and mail reset
						// branches.
						mEglsProgress.show();
						// Returning here keeps the mobile block below from also running for a
						// valid email.
						return;
					} else {
						LogUtil.toast(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_22")));
					}
				}
				// 使用手机找回密码
				if (isFindByMobile) {
					if (FormatUtil.isPhoneNumber(userAccount)) {
						NativeManager.requestEglsPasswordReset(userAccount, verificationCode);
						// The dialog is shown after the request is queued.
						mEglsProgress.show();
					} else {
						LogUtil.toast(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_21")));
					}
				}
			} else {
				LogUtil.toast(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_11")));
			}
		}
	}

	private void closeSelf() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.log("AGPFindActivity -> onCreate()");
		super.onCreate(savedInstanceState);

		initData();

		setContentView(ResUtil.getLayoutId(me, "egls_agp_find_layout"));

		initViews();
	}

	@Override
	protected void onDestroy() {
		DebugLog.log("AGPFindActivity -> onDestroy()");
		super.onDestroy();

		if (mFindReceiver != null) {
			this.unregisterReceiver(mFindReceiver);
		}
		// Cancelling stops onTick and onFinish from touching the views after the activity is
		// destroyed.
		mTimeCount.cancel();
	}

	@Override
	protected void onPause() {
		DebugLog.log("AGPFindActivity -> onPause()");
		super.onPause();
		this.overridePendingTransition(0, 0);
	}

	/**
	 * onTick disables clicks and shows the remaining whole seconds between tip_34 and tip_35. For
	 * example, 42,700 ms left shows 42 because of integer division. onFinish restores the
	 * clickable state, background and label.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			asmstvFindVerify.setClickable(true);
			asmstvFindVerify.setBackgroundResource(ResUtil.getDrawableId(me, "kr_103_3"));
			asmstvFindVerify.setText(me.getString(ResUtil.getStringId(me, "egls_agp_find_text_2")));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			asmstvFindVerify.setClickable(false);
			asmstvFindVerify.setBackgroundResource(ResUtil.getDrawableId(me, "kr_103_3_1"));
			asmstvFindVerify.setText(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_34"))
					+ millisUntilFinished / 1000
					+ me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_35")));
		}
	}

	private class FindReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0 and so takes the error branch below.
			int stateCode = intent.getIntExtra("stateCode", 0);
			DebugLog.log("FindReceiver -> onReceive():stateCode = " + stateCode);
			AGPDebugUtil.printInfo("stateCode = " + stateCode);
			// A stateCode of 0 (the default when the extra is absent) or 2 dismisses the progress
			// dialog and shows a generic toast. Every other value reads the request, response and
			// message stored on NativeManager.
			if (stateCode == 2 || stateCode == 0) {
				mEglsProgress.dismiss();
				LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")));
			} else {
				// For any other state, the request, response and message are the ones
				// NativeManager stored for the last passport call.
				int requestCode = NativeManager.getPassportRequestAction();
				DebugLog.log("FindReceiver -> onReceive():requestCode = " + requestCode);
				AGPDebugUtil.printInfo("requestCode = " + requestCode);
				int resultCode = NativeManager.getPassportResponse();
				DebugLog.log("FindReceiver -> onReceive():resultCode = " + resultCode);
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				// Only resetPasswordMail responses enter this block. Other requests, such as a
				// captcha send, skip the database work and the dismiss, and go straight to the
				// toast.
				if (requestCode != ComponentEnums.RequestType.captchaSendForPasswordReset.ordinal()
						&& requestCode == ComponentEnums.RequestType.resetPasswordMail.ordinal()) {
					// A response of 0 is treated as a successful reset.
					if (NativeManager.getPassportResponse() == 0) {
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_13")));
						// 密码重置成功，删除数据库中的密码
						String columnName = null;
						AgpDatabaseManager databaseManager = new AgpDatabaseManager(me);
						{
							Cursor cursor = databaseManager.queryPlayer(
									"user_account",
									CipherUtil.encrypt(userAccount));
							if (cursor != null && cursor.moveToFirst()) {
								columnName = "user_account";
							}
							if (cursor != null) {
								cursor.close();
							}
						}
						if (columnName == null) {
							Cursor cursor = databaseManager.queryPlayer(
									"extra_1",
									CipherUtil.encrypt(userAccount));
							if (cursor != null && cursor.moveToFirst()) {
								columnName = "extra_1";
							}
							if (cursor != null) {
								cursor.close();
							}
						}
						if (columnName == null) {
							Cursor cursor = databaseManager.queryPlayer(
									"extra_2",
									CipherUtil.encrypt(userAccount));
							if (cursor != null && cursor.moveToFirst()) {
								columnName = "extra_2";
							}
							if (cursor != null) {
								cursor.close();
							}
						}
						ContentValues contentValues = new ContentValues();
						// The stored password is set to an empty string rather than the row being
						// deleted, so the account row itself is kept.
						contentValues.put("user_password", "");
						databaseManager.updatePlayer(contentValues,
								columnName,
								new String[]{CipherUtil.encrypt(userAccount)});
						databaseManager.close();
						isFindSuccess = true;
					}
					mEglsProgress.dismiss();
				}
				// NativeManager's message is toasted for every non-error broadcast, whether it
				// reports success or failure.
				LogUtil.toast(me, NativeManager.getPassportMessage());
				if (isFindSuccess) {
					closeSelf();
				}
			}
		}
	}
}
