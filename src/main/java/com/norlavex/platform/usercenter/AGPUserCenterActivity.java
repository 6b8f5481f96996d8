/*
 * Shows a signed-in user's account center with two tabs: security, which lists the bound mobile
 * and email with bind or rebind buttons, and recharge history. On create it reads the stored
 * account type from the local database, builds the views and asks NativeManager for an account
 * query. Replies arrive as broadcasts on a fixed action, and the inner receiver turns them into
 * field updates and a changeUI call. Bind and modify buttons start other activities for a result,
 * and a successful bind triggers a new account query, so the same broadcast path refreshes the
 * shown details. A progress dialog is shown before each native request and dismissed by the
 * receiver once a handled reply comes in.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.platform.adapter.RechargeRecordAdapter;
import com.norlavex.platform.components.ComponentEnums.ActionType;
import com.norlavex.platform.components.ComponentEnums.LoginChannel;
import com.norlavex.platform.components.ComponentEnums.RequestType;
import com.norlavex.platform.components.ComponentEnums.ResultCode;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.DeviceInfo;
import com.norlavex.platform.components.CipherUtil;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick handler serves every button, telling them apart by comparing the clicked view with
 * the stored field references.
 */
public class AGPUserCenterActivity extends Activity implements View.OnClickListener {
	private ImageButton ibUserCenterClose;
	private EglsAutoScaleMinSizeTextView asmstvUserCenterSecurity;
	private EglsAutoScaleMinSizeTextView asmstvUserCenterRechargeRecord;
	private TextView tvUserCenterVersion;
	private TextView tvUserCenterNickname;
	private ImageView ivUserCenterBottomLine;
	private TextView tvUserVenterBottomTip;
	private ImageButton ibUserCenterBottomModify;
	private ImageButton ibUserCenterBottomContact;
	private ImageView ivSecurityInfoBindMobileFrame;
	private ImageView ivSecurityInfoBindMobileIcon;
	private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindMobileTip;
	private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindMobileContent;
	private ImageButton ibSecurityInfoBindMobile;
	private ImageView ivSecurityInfoBindMailFrame;
	private ImageView ivSecurityInfoBindMailIcon;
	private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindMailTip;
	private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindMailContent;
	private ImageButton ibSecurityInfoBindMail;
	private ListView lvRechargeRecordList;
	private RechargeRecordAdapter agpUserCenterRechargeRecordAdapter;
	private EglsProgress mEglsProgress;
	private UserCenterReceiver mUserCenterReceiver;
	/**
	 * Holds the account_type column as a string and is compared with the decimal form of
	 * LoginChannel.EGLS.ordinal(); if EGLS had ordinal 1, the stored value would need to be "1"
	 * for the security tab to show.
	 */
	private String accountType;
	private String userAccount;
	private String bindMobile;
	private String bindEmail;
	/**
	 * Both flags stay false until a successful account query sets them, and onClick reads them to
	 * choose a bind or a rebind request.
	 */
	private boolean isBindMobile = false;
	private boolean isBindMail = false;
	/**
	 * Set in initData to the most recently created instance; the receiver uses it as the context
	 * for strings and toasts.
	 */
	public static Activity me;

	/**
	 * Builds the toast from tip_3, then a channel name, then tip_4; a channel value matching none
	 * of the four branches leaves nothing between the two tips. It then dismisses the progress
	 * dialog and reports onTokenFailure, but does not finish the activity.
	 */
	private void callbackReLogin(int loginChannel) {
		String loginChannelDesc = getString(ResUtil.getStringId(this, "egls_agp_sys_tip_3"));
		if (loginChannel == LoginChannel.Quick.ordinal()) {
			loginChannelDesc += getString(ResUtil.getStringId(this, "egls_agp_text_guest"));
		} else if (loginChannel == LoginChannel.EGLS.ordinal()) {
			loginChannelDesc += getString(ResUtil.getStringId(this, "egls_agp_text_egls"));
		} else if (loginChannel == LoginChannel.GooglePlus.ordinal()) {
			loginChannelDesc += getString(ResUtil.getStringId(this, "egls_agp_text_google"));
		} else if (loginChannel == LoginChannel.Facebook.ordinal()) {
			loginChannelDesc += getString(ResUtil.getStringId(this, "egls_agp_text_facebook"));
		}
		loginChannelDesc += getString(ResUtil.getStringId(this, "egls_agp_sys_tip_4"));

		LogUtil.toast(me, loginChannelDesc);

		this.mEglsProgress.dismiss();

		AGPHelper.getInstance().getLoginListener().onTokenFailure();
	}

	/**
	 * A null argument only refreshes the header and decides whether the security tab is visible at
	 * all; the two tab views switch which widget group is shown, and any other view only refreshes
	 * the header.
	 */
	private void changeUI(View tabTypeView) {
		this.tvUserCenterVersion.setText("V4.3.29");
		if (FormatUtil.isEmpty(AGPHelper.getInstance().getLoginInfo().getNickname())) {
			// With no nickname, the decrypted account name is shown instead.
			this.tvUserCenterNickname.setText(CipherUtil.decrypt(AGPHelper.getInstance().getLoginInfo().getUserAccount()));
		} else {
			this.tvUserCenterNickname.setText(AGPHelper.getInstance().getLoginInfo().getNickname());
		}
		if (tabTypeView == null) {
			// Only EGLS-type accounts see the security tab; a missing database row leaves
			// accountType null and hides it.
			if (this.accountType != null && this.accountType.equals(LoginChannel.EGLS.ordinal() + "")) {
				this.asmstvUserCenterSecurity.setVisibility(View.VISIBLE);
			} else {
				this.asmstvUserCenterSecurity.setVisibility(View.GONE);
			}
		} else if (tabTypeView.equals(this.asmstvUserCenterSecurity)) {
			// The selected tab is painted orange and the other is cleared, so exactly one tab
			// looks active after each switch.
			this.asmstvUserCenterSecurity.setBackgroundColor(Color.parseColor("#FF6600"));
			this.asmstvUserCenterRechargeRecord.setBackgroundColor(Color.TRANSPARENT);

			this.ivSecurityInfoBindMailFrame.setVisibility(View.VISIBLE);
			this.ivSecurityInfoBindMailIcon.setVisibility(View.VISIBLE);
			this.asmstvSecurityInfoBindMailTip.setVisibility(View.VISIBLE);
			this.asmstvSecurityInfoBindMailContent.setVisibility(View.VISIBLE);
			this.ibSecurityInfoBindMail.setVisibility(View.VISIBLE);

			this.lvRechargeRecordList.setVisibility(View.GONE);

			// On a non-CN server this block is skipped, so the mobile widgets keep their previous
			// visibility, which is GONE once the recharge tab has hidden them.
			if (PlatformConfig.isCnServer()) {
				this.ivSecurityInfoBindMobileFrame.setVisibility(View.VISIBLE);
				this.ivSecurityInfoBindMobileIcon.setVisibility(View.VISIBLE);
				this.asmstvSecurityInfoBindMobileTip.setVisibility(View.VISIBLE);
				this.asmstvSecurityInfoBindMobileContent.setVisibility(View.VISIBLE);
				this.ibSecurityInfoBindMobile.setVisibility(View.VISIBLE);

				// A bound number is shown masked, and the button gets the rebind image; it stays
				// usable only when isOverVersion("4.3") holds, and INVISIBLE keeps its layout
				// space. An unbound number keeps the button made visible above.
				if (this.isBindMobile) {
					this.asmstvSecurityInfoBindMobileContent.setText(FormatUtil.hidePhoneNumber(this.bindMobile));
					this.ibSecurityInfoBindMobile.setImageResource(ResUtil.getDrawableId(this, "kr_132"));
					
					if(AGPHelper.getInstance().isOverVersion("4.3")) {
						this.ibSecurityInfoBindMobile.setVisibility(View.VISIBLE);
					} else {
						this.ibSecurityInfoBindMobile.setVisibility(View.INVISIBLE);
					}
				} else {
					this.asmstvSecurityInfoBindMobileContent.setText(getString(ResUtil.getStringId(this, "egls_agp_text_unbind")));
					this.ibSecurityInfoBindMobile.setImageResource(ResUtil.getDrawableId(this, "kr_131"));
				}
			}

			// The email row follows the same bound or unbound rules as the mobile row, but it is
			// shown on every server.
			if (this.isBindMail) {
				this.asmstvSecurityInfoBindMailContent.setText(FormatUtil.hideEmail(this.bindEmail));
				this.ibSecurityInfoBindMail.setImageResource(ResUtil.getDrawableId(this, "kr_132"));
				
				if(AGPHelper.getInstance().isOverVersion("4.3")) {
					this.ibSecurityInfoBindMail.setVisibility(View.VISIBLE);
				} else {
					this.ibSecurityInfoBindMail.setVisibility(View.INVISIBLE);
				}
			} else {
				this.asmstvSecurityInfoBindMailContent.setText(getString(ResUtil.getStringId(this, "egls_agp_text_unbind")));
				this.ibSecurityInfoBindMail.setImageResource(ResUtil.getDrawableId(this, "kr_129"));
			}

			// The security tab's footer offers the modify-password button and hides the contact
			// button.
			this.tvUserVenterBottomTip.setVisibility(View.VISIBLE);
			this.ivUserCenterBottomLine.setVisibility(View.VISIBLE);
			this.ibUserCenterBottomContact.setVisibility(View.GONE);
			this.ibUserCenterBottomModify.setVisibility(View.VISIBLE);
		} else if (tabTypeView.equals(this.asmstvUserCenterRechargeRecord)) {
			this.asmstvUserCenterSecurity.setBackgroundColor(Color.TRANSPARENT);
			this.asmstvUserCenterRechargeRecord.setBackgroundColor(Color.parseColor("#FF6600"));

			this.ivSecurityInfoBindMobileFrame.setVisibility(View.GONE);
			this.ivSecurityInfoBindMobileIcon.setVisibility(View.GONE);
			this.asmstvSecurityInfoBindMobileTip.setVisibility(View.GONE);
			this.asmstvSecurityInfoBindMobileContent.setVisibility(View.GONE);
			this.ibSecurityInfoBindMobile.setVisibility(View.GONE);

			this.ivSecurityInfoBindMailFrame.setVisibility(View.GONE);
			this.ivSecurityInfoBindMailIcon.setVisibility(View.GONE);
			this.asmstvSecurityInfoBindMailTip.setVisibility(View.GONE);
			this.asmstvSecurityInfoBindMailContent.setVisibility(View.GONE);
			this.ibSecurityInfoBindMail.setVisibility(View.GONE);

			this.lvRechargeRecordList.setVisibility(View.VISIBLE);

			// The recharge footer shows only the contact button, and only on a CN server;
			// elsewhere the whole footer is hidden.
			if (PlatformConfig.isCnServer()) {
				this.tvUserVenterBottomTip.setVisibility(View.VISIBLE);
				this.ivUserCenterBottomLine.setVisibility(View.VISIBLE);
				this.ibUserCenterBottomContact.setVisibility(View.VISIBLE);
				this.ibUserCenterBottomModify.setVisibility(View.GONE);
			} else {
				this.tvUserVenterBottomTip.setVisibility(View.GONE);
				this.ivUserCenterBottomLine.setVisibility(View.GONE);
				this.ibUserCenterBottomContact.setVisibility(View.GONE);
				this.ibUserCenterBottomModify.setVisibility(View.GONE);
			}

			// Every switch to the recharge tab shows the dialog and runs queryPay on the helper's
			// executor, off the UI thread; the answer comes back as a broadcast whose request
			// action is queryPay.
			this.mEglsProgress.show();

			AGPHelper.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					NativeManager.queryPay();
				}
			});
		}
	}

	/**
	 * Shared by the close button, the back key and the password-change result path.
	 */
	private void closeSelf() {
		this.finish();
	}

	/**
	 * Must run before initViews, because changeUI(null) reads accountType and onCreate shows
	 * mEglsProgress. The receiver registered here is unregistered in onDestroy.
	 */
	private void initData() {
		me = this;

		this.mUserCenterReceiver = new UserCenterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norlavex.platform.RECEIVER");
		this.registerReceiver(this.mUserCenterReceiver, filter);

		AgpDatabaseManager databaseManager = new AgpDatabaseManager(this);
		Cursor cursor = databaseManager.queryPlayerAccounts();
		// Only the first row of the player accounts cursor is used; an empty cursor leaves
		// accountType and userAccount null.
		if (cursor != null && cursor.moveToFirst()) {
			this.accountType = cursor.getString(cursor.getColumnIndex("account_type"));
			this.userAccount = cursor.getString(cursor.getColumnIndex("user_account"));
		}
		// The cursor and the database manager are closed whether or not a row was found.
		if (cursor != null) {
			cursor.close();
		}
		databaseManager.close();

		// The dialog cannot be cancelled and its progress bar is hidden, so it blocks input until
		// the receiver or callbackReLogin dismisses it.
		this.mEglsProgress = new EglsProgress(this);
		this.mEglsProgress.setMax(1);
		this.mEglsProgress.setCancelable(false);
		this.mEglsProgress.setVisibleProgress(false);
	}

	/**
	 * Looks each widget up by resource name through ResUtil, so it needs setContentView to have
	 * run first; it ends by setting the initial header state.
	 */
	private void initViews() {
		this.ibUserCenterClose = (ImageButton) findViewById(ResUtil.getId(this, "ib_usercenter_close"));
		this.ibUserCenterClose.setOnClickListener(this);

		this.asmstvUserCenterSecurity = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil.getId(this, "asmstv_usercenter_security"));
		this.asmstvUserCenterSecurity.setOnClickListener(this);
		this.asmstvUserCenterRechargeRecord = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil.getId(this, "asmstv_usercenter_rechargerecord"));
		this.asmstvUserCenterRechargeRecord.setOnClickListener(this);

		this.tvUserCenterVersion = (TextView) findViewById(ResUtil.getId(this, "tv_usercenter_version"));
		this.tvUserCenterNickname = (TextView) findViewById(ResUtil.getId(this, "tv_usercenter_nickname"));
		this.ivUserCenterBottomLine = (ImageView) findViewById(ResUtil.getId(this, "iv_usercenter_bottomline"));
		this.tvUserVenterBottomTip = (TextView) findViewById(ResUtil.getId(this, "tv_usercenter_bottomtip"));
		this.ibUserCenterBottomModify = (ImageButton) findViewById(ResUtil.getId(this, "ib_usercenter_bottommodify"));
		this.ibUserCenterBottomModify.setOnClickListener(this);
		this.ibUserCenterBottomContact = (ImageButton) findViewById(ResUtil.getId(this, "ib_usercenter_bottomcontact"));
		this.ibUserCenterBottomContact.setOnClickListener(this);

		this.ivSecurityInfoBindMobileFrame = (ImageView) findViewById(ResUtil.getId(this, "iv_security_infobind_mobile_frame"));
		this.ivSecurityInfoBindMobileIcon = (ImageView) findViewById(ResUtil.getId(this, "iv_security_infobind_mobile_icon"));
		this.asmstvSecurityInfoBindMobileTip = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil.getId(this, "asmstv_security_infobind_mobile_tip"));
		this.asmstvSecurityInfoBindMobileContent = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil.getId(this, "asmstv_security_infobind_mobile_content"));
		this.ibSecurityInfoBindMobile = (ImageButton) findViewById(ResUtil.getId(this, "ib_security_infobind_mobile"));
		this.ibSecurityInfoBindMobile.setOnClickListener(this);

		this.ivSecurityInfoBindMailFrame = (ImageView) findViewById(ResUtil.getId(this, "iv_security_infobind_mail_frame"));
		this.ivSecurityInfoBindMailIcon = (ImageView) findViewById(ResUtil.getId(this, "iv_security_infobind_mail_icon"));
		this.asmstvSecurityInfoBindMailTip = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil.getId(this, "asmstv_security_infobind_mail_tip"));
		this.asmstvSecurityInfoBindMailContent = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil.getId(this, "asmstv_security_infobind_mail_content"));
		this.ibSecurityInfoBindMail = (ImageButton) findViewById(ResUtil.getId(this, "ib_security_infobind_mail"));
		this.ibSecurityInfoBindMail.setOnClickListener(this);

		this.lvRechargeRecordList = (ListView) findViewById(ResUtil.getId(this, "lv_rechargerecord_list"));

		this.changeUI(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.log("AGPUserCenterActivity -> onActivityResult():requestCode = " + requestCode);
		DebugLog.log("AGPUserCenterActivity -> onActivityResult():resultCode = " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ActionType.Modify.ordinal()) {
			// A changed password ends the session: the login listener gets onTokenFailure and this
			// screen closes.
			if (resultCode == ActionType.ModifyPasswordSuccess.ordinal()) {
				AGPHelper.getInstance().getLoginListener().onTokenFailure();

				this.closeSelf();
			}
		} else if (requestCode == ActionType.BindEmail.ordinal() || requestCode == ActionType.ReBindEmail.ordinal()) {
			// Either success code is accepted for either request code. The account is then queried
			// again, but only while NativeManager reports a login, so the new binding appears
			// through the receiver.
			if (resultCode == ActionType.BindEmailSuccess.ordinal() || resultCode == ActionType.ReBindEmailSuccess.ordinal()) {
				this.mEglsProgress.show();

				if (NativeManager.isLogin()) {
					NativeManager.requestEglsAccountQuery(AGPHelper.getInstance().getLoginInfo().getEglsToken());
				}
			}
		} else if (requestCode == ActionType.BindMobile.ordinal() || requestCode == ActionType.ReBindMobile.ordinal()) {
			if (resultCode == ActionType.BindMobileSuccess.ordinal() || resultCode == ActionType.ReBindMobileSuccess.ordinal()) {
				this.mEglsProgress.show();

				if (NativeManager.isLogin()) {
					NativeManager.requestEglsAccountQuery(AGPHelper.getInstance().getLoginInfo().getEglsToken());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(this.ibUserCenterClose)) {
			this.closeSelf();
		} else if (v.equals(this.asmstvUserCenterSecurity)) {
			this.changeUI(this.asmstvUserCenterSecurity);
		} else if (v.equals(this.asmstvUserCenterRechargeRecord)) {
			this.changeUI(this.asmstvUserCenterRechargeRecord);
		} else if (v.equals(this.ibSecurityInfoBindMobile)) {
			// Already-bound numbers open the rebind flow with isChangeBindMode true. Both branches
			// pass the current mobile and email, and each uses the operationCode value as its
			// request code.
			Intent intent = new Intent(this, AGPInfoBindActivity.class);
			if (this.isBindMobile) {
				intent.putExtra("operationCode", ActionType.ReBindMobile.ordinal());
				intent.putExtra("isChangeBindMode", true);
				intent.putExtra("bind_mobile", this.bindMobile);
				intent.putExtra("bind_email", this.bindEmail);
				this.startActivityForResult(intent, ActionType.ReBindMobile.ordinal());
			} else {
				intent.putExtra("operationCode", ActionType.BindMobile.ordinal());
				intent.putExtra("isChangeBindMode", false);
				intent.putExtra("bind_mobile", this.bindMobile);
				intent.putExtra("bind_email", this.bindEmail);
				this.startActivityForResult(intent, ActionType.BindMobile.ordinal());
			}
		} else if (v.equals(this.ibSecurityInfoBindMail)) {
			// Mirrors the mobile case for email, choosing between ReBindEmail and BindEmail from
			// isBindMail.
			Intent intent = new Intent(this, AGPInfoBindActivity.class);
			if (this.isBindMail) {
				intent.putExtra("operationCode", ActionType.ReBindEmail.ordinal());
				intent.putExtra("isChangeBindMode", true);
				intent.putExtra("bind_mobile", this.bindMobile);
				intent.putExtra("bind_email", this.bindEmail);
				this.startActivityForResult(intent, ActionType.ReBindEmail.ordinal());
			} else {
				intent.putExtra("operationCode", ActionType.BindEmail.ordinal());
				intent.putExtra("isChangeBindMode", false);
				intent.putExtra("bind_mobile", this.bindMobile);
				intent.putExtra("bind_email", this.bindEmail);
				this.startActivityForResult(intent, ActionType.BindEmail.ordinal());
			}
		} else if (v.equals(this.ibUserCenterBottomModify)) {
			Intent intent = new Intent(this, AGPModifyActivity.class);
			// Passes the account as the login info holds it, without the decryption that changeUI
			// applies for display.
			intent.putExtra("userAccount", AGPHelper.getInstance().getLoginInfo().getUserAccount());
			this.startActivityForResult(intent, ActionType.Modify.ordinal());
		} else if (v.equals(this.ibUserCenterBottomContact)) {
			// Hands a fixed number to DeviceInfo.dialPhone for the support contact.
			DeviceInfo.dialPhone(this, "4000000000");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.log("AGPUserCenterActivity -> onCreate()");

		super.onCreate(savedInstanceState);

		this.initData();

		setContentView(ResUtil.getLayoutId(this, "egls_agp_usercenter_layout"));

		this.initViews();

		if (NativeManager.isLogin()) {
			this.mEglsProgress.setCanceledOnTouchOutside(false);
			this.mEglsProgress.show();

			NativeManager.requestEglsAccountQuery(AGPHelper.getInstance().getLoginInfo().getEglsToken());
		}
	}

	@Override
	protected void onDestroy() {
		DebugLog.log("AGPUserCenterActivity -> onDestroy()");

		super.onDestroy();

		if (this.mUserCenterReceiver != null) {
			this.unregisterReceiver(this.mUserCenterReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.closeSelf();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		DebugLog.log("AGPUserCenterActivity -> onPause()");

		// Setting both animations to 0 drops the transition animation when the screen is left.
		super.onPause();

		overridePendingTransition(0, 0);
	}

	/**
	 * Registered without a handler, so it runs on the main thread and can update views and call
	 * changeUI directly.
	 */
	private class UserCenterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 0, which the first branch treats as an incomplete
			// request.
			int stateCode = intent.getIntExtra("stateCode", 0);

			DebugLog.log("UserCenterReceiver -> onReceive():stateCode = " + stateCode);

			AGPDebugUtil.printInfo("stateCode = " + stateCode);

			// stateCode 2 or 0 means the request did not complete
			if (stateCode == 2 || stateCode == 0) {
				mEglsProgress.dismiss();

				LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")));
			} else {
				// The request and result codes come from NativeManager getters rather than the
				// intent, so they describe the latest native reply.
				int requestCode = NativeManager.getPassportRequestAction();
				DebugLog.log("UserCenterReceiver -> onReceive():requestCode = " + requestCode);
				AGPDebugUtil.printInfo("requestCode = " + requestCode);

				int resultCode = NativeManager.getPassportResponse();
				DebugLog.log("UserCenterReceiver -> onReceive():resultCode = " + resultCode);
				AGPDebugUtil.printInfo("resultCode = " + resultCode);

				if (requestCode == RequestType.queryAccount.ordinal()) {
					if (resultCode == ResultCode.SUCCESS.ordinal()) {
						NativeManager.getLoginPassportAccountId();
						NativeManager.getAccountRegisterTime();
						NativeManager.getAccountDeviceId();

						bindMobile = NativeManager.getAccountMobile();
						// The literal string "null" counts as unbound, just like null or empty; a
						// reply of "null" sets isBindMobile to false.
						if (!TextUtils.isEmpty(bindMobile) && !bindMobile.equals("null")) {
							isBindMobile = true;
						} else {
							isBindMobile = false;
						}

						bindEmail = NativeManager.getAccountMail();
						if (!TextUtils.isEmpty(bindEmail) && !bindEmail.equals("null")) {
							isBindMail = true;
						} else {
							isBindMail = false;
						}

						mEglsProgress.dismiss();

						// EGLS accounts land on the security tab; all others land on the recharge
						// tab, whose changeUI call issues queryPay, so their account query chains
						// into a pay query.
						if (accountType != null && accountType.equals(LoginChannel.EGLS.ordinal() + "")) {
							changeUI(asmstvUserCenterSecurity);
						} else {
							changeUI(asmstvUserCenterRechargeRecord);
						}
					} else if (resultCode == ResultCode.LOGIN_FAIL.ordinal()) {
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_7")));

						// The stored account type is parsed as the channel ordinal that selects
						// the re-login message, and callbackReLogin dismisses the dialog.
						callbackReLogin(Integer.parseInt(accountType));
					} else {
						// Any other result shows the server's passport message.
						mEglsProgress.dismiss();

						LogUtil.toast(me, NativeManager.getPassportMessage());
					}
				} else if (requestCode == RequestType.queryPay.ordinal()) {
					if (resultCode == ResultCode.SUCCESS.ordinal()) {
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_58")));

						// Content holds one record per line with comma-separated fields in the
						// order order, date, cost, status; a line "o1,d1,6,ok" becomes order o1,
						// date d1, cost 6, status ok.
						String content = NativeManager.getQueryPayResult();

						DebugLog.log("pay result content = " + content);

						if (!TextUtils.isEmpty(content)) {
							String[] contentArray = content.split("\n");

							if (contentArray != null) {
								DebugLog.log("pay result sum  = " + contentArray.length);
							} else {
								DebugLog.log("pay result sum  = " + 0);
							}

							List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < contentArray.length; i++) {
								Map<String, Object> record = new HashMap<String, Object>();

								String[] params = contentArray[i].split(",");

								// Lines with fewer than four fields still add a row, with blank
								// strings, so the row count always equals the line count; fields
								// past the fourth are ignored, and channelType is always 1.
								if (params.length >= 4) {
									record.put("channelType", 1);
									record.put("purchaseOrder", params[0]);
									record.put("purchaseDate", params[1]);
									record.put("purchaseCost", params[2]);
									record.put("purchaseStatus", params[3]);
								} else {
									record.put("channelType", 1);
									record.put("purchaseOrder", "");
									record.put("purchaseDate", "");
									record.put("purchaseCost", "");
									record.put("purchaseStatus", "");
								}

								records.add(record);
							}

							DebugLog.log("pay result list  = " + records.size());

							// records gets one entry per line, and split always returns at least one
							// element, so this branch is not reached once content is non-empty.
							if (records.size() == 0) {
								LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_59")));
							} else {
								// Each reply builds a new adapter that replaces the list's
								// previous contents instead of adding to them.
								agpUserCenterRechargeRecordAdapter = new RechargeRecordAdapter(me, records);
								agpUserCenterRechargeRecordAdapter.notifyDataSetChanged();

								lvRechargeRecordList.setAdapter(agpUserCenterRechargeRecordAdapter);
							}
						} else {
							// An empty or null result shows the no-records tip instead of changing
							// the list.
							LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_59")));
						}

						// Reached after either content branch, so the dialog closes whether or not
						// any records were shown.
						mEglsProgress.dismiss();
					} else {
						mEglsProgress.dismiss();

						LogUtil.toast(me, NativeManager.getPassportMessage());
					}
				}
			}
		}
	}
}
