/*
 * Collects a real name and an identity number, sends them to NativeManager for verification, and
 * acts on the outcome broadcast on the platform receiver action. onCreate registers
 * AuthenticationReceiver before inflating the layout. onClick shows a non-cancellable progress
 * dialog and starts the verify request. The receiver then reads the request and response codes
 * from NativeManager to choose the next step. A successful verification sets isComplete and chains
 * an account query with the current login token, and the query's answer dismisses the dialog, sets
 * the activity result and finishes.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.ComponentEnums.ActionType;
import com.norlavex.platform.components.ComponentEnums.RequestType;
import com.norlavex.platform.components.ComponentEnums.ResultCode;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;

/**
 * 实名认证界面
 */
public class AGPAuthenticationActivity extends Activity implements View.OnClickListener {
	private Activity me = null;
	private ImageButton ibAuthenticationClose;
	private EditText etAuthenticationRealName;
	private EditText etAuthenticationNumber;
	private Button btnAuthenticationSubmit;
	private AuthenticationReceiver mAuthenticationReceiver = null;
	/**
	 * Set true once the verify request succeeds; while true, submit clicks send no new verify
	 * request and Back reports success instead of cancel.
	 */
	private boolean isComplete = false;
	/**
	 * Lets onDestroy call unregisterReceiver only after initData has registered the receiver.
	 */
	private boolean isRegisterReceiver = false;
	private EglsProgress mEglsProgress;

	private void closeSelf() {
		finish();
	}

	/**
	 * On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so only this
	 * app's broadcasts reach it; older versions use the overload that has no such flag.
	 */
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
		mAuthenticationReceiver = new AuthenticationReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.norlavex.platform.RECEIVER");
		registerAppReceiver(mAuthenticationReceiver, intentFilter);
		isRegisterReceiver = true;
		mEglsProgress = new EglsProgress(this);
		mEglsProgress.setMax(1);
		mEglsProgress.setCancelable(false);
		mEglsProgress.setVisibleProgress(false);
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		ibAuthenticationClose = (ImageButton) findViewById(ResUtil.getId(this, "ib_authentication_close"));
		ibAuthenticationClose.setOnClickListener(this);
		etAuthenticationRealName = (EditText) findViewById(ResUtil.getId(this, "et_authentication_realname"));
		etAuthenticationNumber = (EditText) findViewById(ResUtil.getId(this, "et_authentication_number"));
		btnAuthenticationSubmit = (Button) findViewById(ResUtil.getId(this, "btn_authentication_submit"));
		btnAuthenticationSubmit.setOnClickListener(this);
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View view) {
		if (view.equals(ibAuthenticationClose)) {
			closeSelf();
		} else if (view.equals(btnAuthenticationSubmit)) {
			String realName = etAuthenticationRealName.getText().toString();
			String identityCardNo = etAuthenticationNumber.getText().toString();
				// The dialog stays up until a branch in AuthenticationReceiver dismisses it.
				mEglsProgress.setCancelable(false);
				mEglsProgress.show();
				// TextUtils.isEmpty treats null as empty too, so both values reach the native call
				// as non-null strings, possibly empty.
				if(TextUtils.isEmpty(realName)){
					realName = "";
				}
				if(TextUtils.isEmpty(identityCardNo)){
					identityCardNo = "";
				}
				if (!isComplete) {
					NativeManager.requestEglsIdentityCardVerify(realName, identityCardNo);
				}
		}
	}

	/**
	 * 实名制广播
	 */
	private class AuthenticationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing stateCode extra defaults to 0, which is handled like state 2: the dialog
			// is dismissed, a generic tip is shown and the screen closes without reading any
			// native response.
			int stateCode = intent.getIntExtra("stateCode", 0);
			DebugLog.log("AuthenticationReceiver -> onReceive():stateCode = " + stateCode);
			AGPDebugUtil.printInfo("stateCode = " + stateCode);
			if (stateCode == 2 || stateCode == 0) {
				mEglsProgress.dismiss();
				LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")));
				closeSelf();
				return;
			}
			// Request and response codes are compared with enum ordinals, so reordering
			// RequestType or ResultCode changes which branch runs.
			int requestCode = NativeManager.getPassportRequestAction();
			DebugLog.log("AuthenticationReceiver -> onReceive():requestCode = " + requestCode);
			AGPDebugUtil.printInfo("requestCode = " + requestCode);
			int resultCode = NativeManager.getPassportResponse();
			DebugLog.log("AuthenticationReceiver -> onReceive():resultCode = " + resultCode);
			AGPDebugUtil.printInfo("resultCode = " + resultCode);
			if (requestCode == RequestType.realNameAuthentication.ordinal()) {
				if (resultCode == ResultCode.SUCCESS.ordinal()) {
					isComplete = true;
					// Success does not close the screen; the next broadcast, carrying request code
					// queryAccount, finishes the flow.
					NativeManager.requestEglsAccountQuery(AGPHelper.getInstance().getLoginInfo().getEglsToken());
				} else {
					// The dialog is dismissed and the failure result is set, but the screen stays
					// open and isComplete is false, so the user can edit the fields and submit
					// again.
					isComplete = false;
					mEglsProgress.dismiss();
					me.setResult(ActionType.realNameAuthenticationFailed.ordinal());
					LogUtil.toast(me,NativeManager.getPassportMessage());
				}
			} else if (requestCode == RequestType.queryAccount.ordinal()) {
				// Both outcomes of the account query set the success result and close the screen,
				// since the verification before it has already succeeded.
				if (NativeManager.getPassportResponse() == ResultCode.SUCCESS.ordinal()) {
					mEglsProgress.dismiss();
					me.setResult(ActionType.realNameAuthenticationSuccess.ordinal());
					LogUtil.toast(me,NativeManager.getPassportMessage());
					closeSelf();
				} else {
					mEglsProgress.dismiss();
					me.setResult(ActionType.realNameAuthenticationSuccess.ordinal());
					LogUtil.toast(me,NativeManager.getPassportMessage());
					closeSelf();
				}
			}
		}
	}

	/**
	 * 监听返回按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean flag = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first event of a held Back key is handled here; auto-repeat events get
				// the default handling. After a successful verification Back sets the success
				// result and consumes the key; otherwise it sets cancel and finishes.
				if (keyEvent.getRepeatCount() == 0) {
					if (isComplete) {
						setResult(ActionType.realNameAuthenticationSuccess.ordinal());
					} else {
						setResult(ActionType.realNameAuthenticationCancel.ordinal());
						closeSelf();
					}
					flag = true;
				} else {
					flag = super.onKeyDown(keyCode, keyEvent);
				}
				break;
			default:
				flag = super.onKeyDown(keyCode, keyEvent);
				break;
		}
		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.log("AGPAuthenticationActivity -> onCreate()");
		super.onCreate(savedInstanceState);
		// initData runs before setContentView, so the receiver is registered before the views
		// exist.
		initData();
		setContentView(ResUtil.getLayoutId(this, "egls_agp_authentication_layout"));
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		DebugLog.log("AGPAuthenticationActivity -> onDestroy()");
		super.onDestroy();
		if(mAuthenticationReceiver != null && isRegisterReceiver){
			// An exception from unregisterReceiver is swallowed and leaves both fields as they
			// were.
			try{
				unregisterReceiver(mAuthenticationReceiver);
				isRegisterReceiver = false;
				mAuthenticationReceiver = null;
			}catch(Exception e){}
		}
	}

	/**
	 * Activity暂停取消动画
	 */
	@Override
	protected void onPause() {
		DebugLog.log("AGPAuthenticationActivity -> onPause()");
		super.onPause();
		// Passing 0 for both animations removes the transition when this screen pauses.
		overridePendingTransition(0, 0);
	}
}
