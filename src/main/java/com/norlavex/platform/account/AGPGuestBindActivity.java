/*
 * Lets a guest user bind the current account to a third-party login (WeChat, QQ, Google, Facebook)
 * or to a new platform account, and finishes the bind. A click starts that channel's sign-in
 * helper. On success the callback stores the channel credentials in mAGPPlayer and passes them to
 * NativeManager.requestChannelBind, tagged with the request type's ordinal. The native answer
 * comes back as a broadcast that BindAccountReceiver handles. It reads the request and result
 * codes from NativeManager, shows a message, and on success calls afterChannelBind, which rewrites
 * the stored player row, sets the login info and closes the screen.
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
import android.view.View;
import android.widget.ImageButton;

import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.ComponentEnums;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.player.PayInfo;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.tencent.TencentHelper;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.PermissionUtil;
import com.norlavex.support.utils.ResUtil;

import org.json.JSONObject;

public class AGPGuestBindActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Replaced by a fresh PayInfo each time a sign-in starts and filled by that channel's
	 * callback. afterChannelBind then completes it from the first stored player row and saves it.
	 */
	private PayInfo mAGPPlayer = null;
	/**
	 * Static, and set in initData to the most recently created instance. The receiver and
	 * afterChannelBind use it for strings, toasts and the database.
	 */
	private static Activity me = null;
	private BindAccountReceiver mBindAccountReceiver = null;
	/**
	 * Set on each click that starts a bind, but only the EGLS path hands it on, as the
	 * "operationCode" extra.
	 */
	private int operationCode = -1;
	/**
	 * Shown on every third-party click and not cancelable, so each error, cancel and result path
	 * has to dismiss it.
	 */
	private EglsProgress mEglsProgress;

	/**
	 * Set by the receiver just before it calls afterChannelBind, which does nothing while this is
	 * false.
	 */
	private boolean bindThirdSuccess = false;
	private ImageButton ibGuestBindClose;
	private ImageButton ibGuestBindEgls;
	private ImageButton ibGuestBindWeChat;
	private ImageButton ibGuestBindQQ;
	private ImageButton ibGuestBindGoogle;
	private ImageButton ibGuestBindFacebook;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.log("AGPGuestBindActivity -> onCreate()");
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the receiver and progress dialog exist before any button
		// can be clicked.
		initData();
		
		setContentView(ResUtil.getLayoutId(this, "egls_agp_guestbind_layout"));
		initViews();
	}

	@Override
	protected void onDestroy() {
		DebugLog.log("AGPGuestBindActivity -> onDestroy()");
		super.onDestroy();
		// Pairs with the registration in initData; the null check covers an onDestroy that runs
		// without it.
		if(null != mBindAccountReceiver) {
			unregisterReceiver(mBindAccountReceiver);
		}
	}

	@Override
	protected void onPause() {
		DebugLog.log("AGPGuestBindActivity -> onPause()");
		super.onPause();
		// Passing 0 for both animations makes the screen leave without a transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.log("AGPGuestBindActivity -> onActivityResult():requestCode = " + requestCode);
		DebugLog.log("AGPGuestBindActivity -> onActivityResult():resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to PermissionUtil and to the Tencent helper, which receives the QQ
		// login result through this activity result.
		PermissionUtil.onActivityResult(this, requestCode, resultCode, data);
		AGSManager.getTencentHelper().onActivityResult(requestCode, resultCode, data); 
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		DebugLog.log("AGPGuestBindActivity -> onRequestPermissionsResult():requestCode = " + requestCode);
		PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
	
	private void initData() {
		me = this;
		
		operationCode = ComponentEnums.ActionType.Bind.ordinal();
		mBindAccountReceiver = new BindAccountReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action reach BindAccountReceiver; the native bind result is
		// delivered this way.
		filter.addAction("com.norlavex.platform.RECEIVER");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBindAccountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBindAccountReceiver, filter);
		}
		
		mAGPPlayer = new PayInfo();
		
		mEglsProgress = new EglsProgress(this);
		// A max of 1 with the progress number hidden makes the dialog a plain busy indicator.
		mEglsProgress.setMax(1);
		mEglsProgress.setCancelable(false);
		mEglsProgress.setVisibleProgress(false);
	}
	
	private void initViews() {
		ibGuestBindClose = (ImageButton) findViewById(ResUtil.getId(this, "ib_guestbind_close"));
		ibGuestBindClose.setOnClickListener(this);
		
		ibGuestBindEgls = (ImageButton) findViewById(ResUtil.getId(this, "ib_guestbind_egls"));
		ibGuestBindEgls.setOnClickListener(this);
		
		ibGuestBindWeChat = (ImageButton) findViewById(ResUtil.getId(this, "ib_guestbind_wechat"));
		ibGuestBindWeChat.setOnClickListener(this);
		
		ibGuestBindQQ = (ImageButton) findViewById(ResUtil.getId(this, "ib_guestbind_qq"));
		ibGuestBindQQ.setOnClickListener(this);
		
		ibGuestBindGoogle = (ImageButton) findViewById(ResUtil.getId(this, "ib_guestbind_google"));
		ibGuestBindGoogle.setOnClickListener(this);
		
		ibGuestBindFacebook = (ImageButton) findViewById(ResUtil.getId(this, "ib_guestbind_facebook"));
		ibGuestBindFacebook.setOnClickListener(this);
		
		// Called after every button has been looked up, because changeUI sets their visibility. A
		// button it never touches keeps the visibility given in the layout.
		changeUI();
	}
	
	/**
	 * Server region and config flags decide which bind buttons are made visible. The KR branch
	 * never shows the EGLS, WeChat or QQ buttons.
	 */
	private void changeUI() {
		if (PlatformConfig.isCnServer()) {
			ibGuestBindEgls.setVisibility(View.VISIBLE);
			
			if (PlatformConfig.weChatSignInEnabled) {
				ibGuestBindWeChat.setVisibility(View.VISIBLE);
			}
			
			if (PlatformConfig.qqSignInEnabled) {
				ibGuestBindQQ.setVisibility(View.VISIBLE);
			}
		} else if (PlatformConfig.isKrServer()) {
			if (PlatformConfig.googleSignInEnabled) {
				ibGuestBindGoogle.setVisibility(View.VISIBLE);
			}
			
			if (PlatformConfig.facebookSignInEnabled) {
				ibGuestBindFacebook.setVisibility(View.VISIBLE);
			}
		} else {
			ibGuestBindEgls.setVisibility(View.VISIBLE);
			
			if (PlatformConfig.googleSignInEnabled) {
				ibGuestBindGoogle.setVisibility(View.VISIBLE);
			}
			
			if (PlatformConfig.facebookSignInEnabled) {
				ibGuestBindFacebook.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void closeSelf() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Compares views by identity, so each branch matches exactly one of the buttons found in
		// initViews.
		if (v.equals(ibGuestBindClose)) {
			closeSelf();
		} else if (v.equals(ibGuestBindEgls)) {
			operationCode = ComponentEnums.ActionType.Bind.ordinal();
			Intent intent = new Intent(AGPGuestBindActivity.this, AGPNewAccountActivity.class);
			intent.putExtra("operationCode", operationCode);
			startActivity(intent);
			// Finishes right after starting the new-account screen, so going back from there does
			// not return here.
			closeSelf();
		} else if (v.equals(ibGuestBindWeChat)) {			
			operationCode = ComponentEnums.ActionType.BindWeChat.ordinal();
			mEglsProgress.show();
			// The helper's switch-account flag is passed on as showUi.
			loginWeChat(AGPHelper.getInstance().isSwitchAccount());
		} else if (v.equals(ibGuestBindQQ)) {
			mEglsProgress.show();
			loginQQ(AGPHelper.getInstance().isSwitchAccount());
		} else if (v.equals(ibGuestBindGoogle)) {
			operationCode = ComponentEnums.ActionType.BindGoogle.ordinal();
			mEglsProgress.show();
			loginGoogle(AGPHelper.getInstance().isSwitchAccount());
		} else if (v.equals(ibGuestBindFacebook)) {
			operationCode = ComponentEnums.ActionType.BindFacebook.ordinal();
			mEglsProgress.show();
			loginFacebook(AGPHelper.getInstance().isSwitchAccount());
		}
	}
	
	private void loginWeChat(final boolean showUi) {
		// A fresh record, so values from an earlier attempt on another channel do not carry over.
		mAGPPlayer = new PayInfo();
		
		AGSManager.getWeChatHelper().requestLogin(this, new WeChatHelper.WeChatSignInCallback() {
			
			@Override
			public void onSuccess(final String code) {
				// For WeChat the authorization code is stored as the channel uid, and the token
				// and password are cleared.
				mAGPPlayer.setChannelUid(code);
				mAGPPlayer.setChannelToken("");
				mAGPPlayer.setUserPassword("", false);
				
				// The request type is sent as its ordinal in decimal text. For WeChat, the
				// authorization code is the token and the id is empty.
				NativeManager.requestChannelBind(ComponentEnums.RequestType.bindThirdWeChat.ordinal() + "", code, "");
			}

			@Override
			public void onError(final int code, final String message) {
				// The sign-in failed before any bind request was sent, so only the dialog needs
				// closing.
				mEglsProgress.dismiss();
			}

			@Override
			public void onCancel() {
				mEglsProgress.dismiss();
			}
		});
	}
	
	private void loginGoogle(final boolean showUi) {
		mAGPPlayer = new PayInfo();
		
		AGSManager.getGoogleSignInHelper().requestLogin(this, GoogleSignInHelper.LOGIN_MODE_IMMEDIATENESS, showUi, new GoogleSignInHelper.GoogleSignInCallback() {
			
			@Override
			public void onSuccess(final String authCode, final String email, final String name) {
				// Google's auth code becomes the channel uid and the email becomes the channel
				// token, matching the order sent to requestChannelBind.
				mAGPPlayer.setChannelUid(authCode);
				mAGPPlayer.setChannelToken(email);
				mAGPPlayer.setNickname(name);
				mAGPPlayer.setUserPassword("", false);
				
				NativeManager.requestChannelBind(ComponentEnums.RequestType.bindThirdGoogle.ordinal() + "", authCode, email);
			}

			@Override
			public void onError() {
				mEglsProgress.dismiss();
			}

			@Override
			public void onCancel() {
				mEglsProgress.dismiss();
			}
			
		});
	}
	
	private void loginFacebook(final boolean showUi) {
		// The Facebook login starts only when facebookSignInEnabled is set, which is the same flag
		// that shows its button.
		if (PlatformConfig.facebookSignInEnabled) {
			mAGPPlayer = new PayInfo();
			
			// showUi is forwarded to the Facebook helper together with the sign-in callback.
			AGSManager.getFacebookHelper().requestLogin(this, showUi, new FacebookHelper.FacebookSignInCallback() {
				
				@Override
				public void onSuccess(final String token, final String userId, final String name) {
					// The Facebook token becomes the channel uid and the user id becomes the
					// channel token.
					mAGPPlayer.setChannelUid(token);
					mAGPPlayer.setChannelToken(userId);
					mAGPPlayer.setNickname(name);
					mAGPPlayer.setUserPassword("", false);
					
					NativeManager.requestChannelBind(ComponentEnums.RequestType.bindThirdFacebook.ordinal() + "", token, userId);
				}
				
				@Override
				public void onError() {
					mEglsProgress.dismiss();
				}

				@Override
				public void onCancel() {
					mEglsProgress.dismiss();
				}
				
			});
		}
	}
	
	private void loginQQ(final boolean showUi) {
		mAGPPlayer = new PayInfo();
		
		AGSManager.getTencentHelper().requestLogin(this, showUi, new TencentHelper.TencentSignInCallback() {
			
			@Override
			public void onSuccess(final String openId, final String accessToken, final String nickname) {
				DebugLog.log("TencentSignInCallback -> onSuccess():openId = " + openId);
				// Every channel's bind hands on the token first and the id second; the player
				// record keeps them in the same order, the token as the channel uid.
				mAGPPlayer.setChannelUid(accessToken);
				mAGPPlayer.setChannelToken(openId);
				mAGPPlayer.setNickname(nickname);
				mAGPPlayer.setUserPassword("", false);
				
				NativeManager.requestChannelBind(ComponentEnums.RequestType.bindThirdQQ.ordinal() + "", accessToken, openId);
			}
			
			@Override
			public void onError() {
				mEglsProgress.dismiss();
			}
			
			@Override
			public void onCancel() {
				mEglsProgress.dismiss();
			}
		});
	}
	
	private class BindAccountReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// A broadcast without stateCode reads as 0.
			int code = intent.getIntExtra("stateCode", 0);
			DebugLog.log("BindAccountReceiver -> onReceive():stateCode = " + code);
			AGPDebugUtil.printInfo("stateCode = " + code);
			// Codes 0 and 2, including a missing extra, skip the native result and show the tip_5
			// toast. Any other code reads the request action and response from NativeManager.
			if(code != 2 && code != 0) {  
				int requestCode = NativeManager.getPassportRequestAction();
				DebugLog.log("BindAccountReceiver -> onReceive():requestCode = " + requestCode);
				AGPDebugUtil.printInfo("requestCode = " + requestCode);
				int resultCode = NativeManager.getPassportResponse();
				DebugLog.log("BindAccountReceiver -> onReceive():resultCode = " + resultCode);
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				// Stays 0 unless a branch below sees SUCCESS. Failure paths still reach
				// afterChannelBind(0), but it returns at once because bindThirdSuccess is false.
				int channel = 0;
				// WeChat success differs from the other channels. bindThirdSuccess is not set
				// here, and the bind completes only when the user-info callback below calls
				// afterChannelBind.
				if (requestCode == ComponentEnums.RequestType.bindThirdWeChat.ordinal()) {
					if (resultCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {
						channel = ComponentEnums.LoginChannel.WeChat.ordinal();
						
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_29")));
						
						String ext = "";
						String accessToken = "";
						String openId = "";
						try {
							ext = NativeManager.getAccountExt();
							DebugLog.log("ext = " + ext);
							// Account ext is parsed as a JSON object. A missing key gives an empty
							// string, and a parse failure leaves both values empty.
							JSONObject json = new JSONObject(ext);
							accessToken = json.optString("accessToken", "");
							openId = json.optString("openId", "");
						} catch (Exception e) {
							// unreadable ext: request the user info with empty values
						}

						// The user-info response sets the nickname, marks the bind successful,
						// clears the switch-account flag and calls afterChannelBind with the
						// WeChat channel.
						AGSManager.getWeChatHelper().requestUserInfo(accessToken, openId , new WeChatHelper.RequestUserInfoCallback() {
							
							@Override
							public void onResponse(final String nickName, final int sex, final String headPhoto) {
								mAGPPlayer.setNickname(nickName);
								
								bindThirdSuccess = true;
								AGPHelper.getInstance().setSwitchAccount(false);
								afterChannelBind(ComponentEnums.LoginChannel.WeChat.ordinal());
							}
						});
					} else if (resultCode == ComponentEnums.ResultCode.LOGIN_FAIL.ordinal()) {
						// A LOGIN_FAIL result sets the switch-account flag and shows the re-login
						// message, which also dismisses the dialog.
						bindThirdSuccess = false;
						AGPHelper.getInstance().setSwitchAccount(true);
						callbackReLogin(0);
					} else if (resultCode == ComponentEnums.ResultCode.ACCOUNT_REPEAT.ordinal()) {
						bindThirdSuccess = false;
						AGPHelper.getInstance().setSwitchAccount(true);
						mEglsProgress.dismiss();
						LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_60")));
					} else {
						// Any other result shows the message text supplied by NativeManager.
						bindThirdSuccess = false;
						mEglsProgress.dismiss();
						LogUtil.toast(me, NativeManager.getPassportMessage());
					}
				} else if (requestCode == ComponentEnums.RequestType.bindThirdQQ.ordinal()) {
					if (resultCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {
						channel = ComponentEnums.LoginChannel.QQ.ordinal();
						
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_29")));
						bindThirdSuccess = true;
						AGPHelper.getInstance().setSwitchAccount(false);
					} else if (resultCode == ComponentEnums.ResultCode.LOGIN_FAIL.ordinal()) {
						bindThirdSuccess = false;
						AGPHelper.getInstance().setSwitchAccount(true);
						callbackReLogin(0);
					} else if (resultCode == ComponentEnums.ResultCode.ACCOUNT_REPEAT.ordinal()) {
						bindThirdSuccess = false;
						AGPHelper.getInstance().setSwitchAccount(true);
						mEglsProgress.dismiss();
						LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_66")));
					} else {
						bindThirdSuccess = false;
						mEglsProgress.dismiss();
						LogUtil.toast(me, NativeManager.getPassportMessage());
					}
					
				} else if (requestCode == ComponentEnums.RequestType.bindThirdGoogle.ordinal()) {
					if (resultCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {
						channel = ComponentEnums.LoginChannel.GooglePlus.ordinal();
						
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_29")));
						bindThirdSuccess = true;
						AGPHelper.getInstance().setSwitchAccount(false);
					} else if (resultCode == ComponentEnums.ResultCode.LOGIN_FAIL.ordinal()) {
						bindThirdSuccess = false;
						AGPHelper.getInstance().setSwitchAccount(true);
						callbackReLogin(0);
					} else if (resultCode == ComponentEnums.ResultCode.ACCOUNT_REPEAT.ordinal()) {
						bindThirdSuccess = false;
						AGPHelper.getInstance().setSwitchAccount(true);
						mEglsProgress.dismiss();
						LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_31")));
					} else {
						bindThirdSuccess = false;
						mEglsProgress.dismiss();
						LogUtil.toast(me, NativeManager.getPassportMessage());
					}
				} else if (requestCode == ComponentEnums.RequestType.bindThirdFacebook.ordinal()) {
					if (resultCode == ComponentEnums.ResultCode.SUCCESS.ordinal()) {
						channel = ComponentEnums.LoginChannel.Facebook.ordinal();
						
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_29")));
						bindThirdSuccess = true;
						AGPHelper.getInstance().setSwitchAccount(false);
					} else if (resultCode == ComponentEnums.ResultCode.LOGIN_FAIL.ordinal()) {
						bindThirdSuccess = false;
						AGPHelper.getInstance().setSwitchAccount(true);
						callbackReLogin(0);
					} else if (resultCode == ComponentEnums.ResultCode.ACCOUNT_REPEAT.ordinal()) {
						bindThirdSuccess = false;
						AGPHelper.getInstance().setSwitchAccount(true);
						mEglsProgress.dismiss();
						LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_32")));
					} else {
						bindThirdSuccess = false;
						mEglsProgress.dismiss();
						LogUtil.toast(me, NativeManager.getPassportMessage());
					}
				}
				// Runs for every native result reached in this branch. For Google with SUCCESS the
				// channel is the GooglePlus ordinal and bindThirdSuccess is true, so the stored
				// row is rewritten.
				afterChannelBind(channel);
			} else {
				mEglsProgress.dismiss();
				LogUtil.toast(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")));
			}
		}
	}
	
	private void afterChannelBind(final int channel) {
		if (bindThirdSuccess) {
			// Opened per call and closed below, whether or not a row was found.
			AgpDatabaseManager database = new AgpDatabaseManager(me);
			Cursor cursor = database.queryPlayerAccounts();
			// Only the first player row is used. With no rows, or a null cursor, the table is left
			// unchanged.
			if(cursor != null && cursor.moveToFirst()) {
				// The channel ordinal is stored as decimal text, so an ordinal of 3 becomes "3".
				mAGPPlayer.setAccountType(channel + "");
				String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
				mAGPPlayer.setLoginType(loginType);
				String account = cursor.getString(cursor.getColumnIndex("egls_account"));
				mAGPPlayer.setEglsAccount(account, false);
				String uid = cursor.getString(cursor.getColumnIndex("egls_uid"));
				mAGPPlayer.setEglsUid(uid);
				String token = cursor.getString(cursor.getColumnIndex("egls_token"));
				mAGPPlayer.setEglsToken(token);
				
				// The row's login type, account, uid and token are copied into mAGPPlayer before
				// the table is changed. LAST is reset to this account and, after the two deletes,
				// the merged record is inserted, so the stored row carries the new channel and the
				// third-party id and token.
				database.clearLastTable();
				database.replaceLast(account);
				database.deletePlayer("egls_account", account);
				database.deletePlayer("egls_account", mAGPPlayer.getEglsAccount());
				database.replacePlayer(mAGPPlayer);
			}
			if(cursor != null) {
				cursor.close();
			}
			database.close();
			// Called even when no row was found, in which case mAGPPlayer holds only the channel
			// fields and nickname from the sign-in.
			AGPHelper.getInstance().setLoginInfo(mAGPPlayer);
			
			// Posted to the UI thread so the dismiss and the toast run there, whichever thread the
			// WeChat user-info callback used.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mEglsProgress.dismiss();
					LogUtil.toast(me, NativeManager.getPassportMessage());
				}
			});
			
			// finish() is called right away; the posted dismiss and toast run afterwards on the UI
			// thread.
			closeSelf(); 
		}
	}
	
	private void callbackReLogin(final int reLoginCode) {
		// The message is tip_3, then a channel name if reLoginCode equals the Quick, EGLS,
		// GooglePlus or Facebook ordinal, then tip_4. Any other code gives tip_3 followed directly
		// by tip_4.
		String message = getString(ResUtil.getStringId(this, "egls_agp_sys_tip_3"));
		if (reLoginCode == ComponentEnums.LoginChannel.Quick.ordinal()) {
			message += getString(ResUtil.getStringId(this, "egls_agp_text_guest"));
		} else if (reLoginCode == ComponentEnums.LoginChannel.EGLS.ordinal()) {
			message += getString(ResUtil.getStringId(this, "egls_agp_text_egls"));
		} else if (reLoginCode == ComponentEnums.LoginChannel.GooglePlus.ordinal()) {
			message += getString(ResUtil.getStringId(this, "egls_agp_text_google"));
		} else if (reLoginCode == ComponentEnums.LoginChannel.Facebook.ordinal()) {
			message += getString(ResUtil.getStringId(this, "egls_agp_text_facebook"));
		}
		
		message += getString(ResUtil.getStringId(this, "egls_agp_sys_tip_4"));
		LogUtil.toast(me, message);
		// Every LOGIN_FAIL path ends here, so this is where the dialog closes for that result.
		mEglsProgress.dismiss();
	}
	
	
}
