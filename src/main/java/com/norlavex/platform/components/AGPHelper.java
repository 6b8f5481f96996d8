/*
 * Connects a host game activity to the platform SDK through a single shared instance. init stores
 * the activity and listener, adjusts the app locale, and starts the base SDK; once storage
 * permission is granted, initSdk configures the region, starts the communication service,
 * registers a broadcast receiver and requests the profile, then reports success to the init
 * listener. login starts a channel-specific sign-in, and responseLogin turns each login step's
 * result into an account query, then stores the account, sets loginInfo and shows a countdown
 * banner before notifying the login listener. pay, role updates and lifecycle forwarding all read
 * the activity and loginInfo kept here, so init must run first.
 */
package com.norlavex.platform.components;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.norlavex.platform.account.AGPAccountLoginActivity;
import com.norlavex.platform.account.AGPGuestBindActivity;
import com.norlavex.platform.account.AGPLoggedinActivity;
import com.norlavex.platform.appsflyer.AppsFlyerHelper;
import com.norlavex.platform.backend.AGPNetworkCommunicationService;
import com.norlavex.platform.components.ComponentEnums.Currency;
import com.norlavex.platform.components.ComponentEnums.LoginChannel;
import com.norlavex.platform.components.ComponentEnums.RequestType;
import com.norlavex.platform.components.ComponentEnums.ResultCode;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.igaw.IgawHelper;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.interfaces.AGPProcessListener;
import com.norlavex.platform.interfaces.AGPRegisterProcessListenter;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.payment.AGPChannelPayActivity;
import com.norlavex.platform.player.BannerView;
import com.norlavex.platform.player.PayInfo;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.tencent.TencentHelper;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.norlavex.support.base.Constants;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnEglsBaseListener;
import com.norlavex.support.interfaces.OnPermissionCallback;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.PermissionUtil;
import com.norlavex.support.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * One instance keeps the activity, listeners, login info and session flags between calls. Most
 * methods dereference the activity field without checking it, so init must have run with a
 * non-null activity before they are used.
 */
public class AGPHelper {

	/**
	 * Created lazily by the first getInstance call and reused for the life of the process, since
	 * it is held in a static field.
	 */
	private static AGPHelper instance = null;

	// 获取实例
	public static synchronized AGPHelper getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new AGPHelper();
		}
		return instance;
	}

	// 私有
	private AGPHelper() {
	}

	/**
	 * Set by init before the null check, so a failed init leaves it null. initSdk, the receiver,
	 * pay and the lifecycle methods all use this field, not the activity passed to them.
	 */
	private Activity activity = null;

	/**
	 * Created and registered in initSdk, then unregistered and cleared in onDestroy. The null
	 * check there skips the unregister call when initSdk never ran.
	 */
	private AGPHelperReceiver receiver = null;

	// Flow
	private BannerView loginFlow = null;

	// 登录用户信息
	private PayInfo loginInfo = null;

	// 监听器
	private AGPInitProcessListener initListener = null;
	/**
	 * These listeners are read later by responseLogin, the banner callback and the receiver. Each
	 * call site checks for null except the final success call in initSdk.
	 */
	private AGPLoginProcessListener loginListener = null;
	private AGPRegisterProcessListenter registerListener = null;
	private AGPClientPayProcessListener payListener = null;

	public void setPayListener(AGPClientPayProcessListener payListener) {
		this.payListener = payListener;
	}

	public void setInitListener(AGPInitProcessListener initListener) {
		this.initListener = initListener;
	}

	public void setLoginListener(AGPLoginProcessListener loginListener) {
		this.loginListener = loginListener;
	}

	public void setRegisterListener(AGPRegisterProcessListenter registerListener) {
		this.registerListener = registerListener;
	}

	public AGPInitProcessListener getInitListener() {
		return initListener;
	}

	public AGPLoginProcessListener getLoginListener() {
		return loginListener;
	}

	public AGPRegisterProcessListenter getRegisterListener() {
		return registerListener;
	}

	public AGPClientPayProcessListener getPayListener() {
		return payListener;
	}

	/**
	 * Callers fill this list through getPermissionList before storage permission is granted. After
	 * that grant, permissionCallback requests the entries one by one in order.
	 */
	private List<String> permissionList = new ArrayList<String>();
	/**
	 * Index of the next permissionList entry to request. Nothing here resets it, so each entry is
	 * requested at most once per instance unless onContinue repeats it.
	 */
	private int permissionIndex = 0;

	// 初始化
	public void init(final Activity activity, String gameVersion,
			AGPInitProcessListener listener) {
		// activity
		this.activity = activity;

		// 合法性体检
		if (this.activity == null) {
			// Returns without any callback, leaving the activity field null, so the caller gets no
			// feedback.
			return;
		}

		// Stops before EglsBase.init, because initSdk later calls initListener.onInitSDK without a
		// null check.
		if (listener == null) {
			return;
		}

		// 设置本地化
		initResLocal(activity);

		// Must be stored before initSdk(), which passes gameVersion to PlatformConfig.init once storage
		// permission is granted.
		this.gameVersion = gameVersion;

		// 监听器
		setInitListener(listener);

		// initSdk does not run here. It runs from permissionCallback once storage permission is
		// granted, so the init listener hears of success only after that grant.
		EglsBase.init(this.activity, Constants.MODE_SDK_AGP,
				new OnEglsBaseListener() {
					@Override
					public void onInitOK() {
						// Marks the permission requests as mandatory; while this flag is set,
						// refusing any permission in the chain finishes the activity via
						// exitGame().
						PermissionUtil.setNecessary(true);
						// The chain starts with storage because granting it is what triggers
						// initSdk. The entries of permissionList follow one at a time.
						checkRunTimePermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
				});
	}

	// 权限检查
	private void checkRunTimePermission(Activity activity, String permission) {
		DebugLog.log("AGPHelper -> checkRunTimePermission()");
		// PermissionUtil reports the outcome to permissionCallback: onActive on a grant, onClosed
		// on a refusal, onContinue to ask again.
		PermissionUtil.request(activity, permission, permissionCallback);
	}

	private OnPermissionCallback permissionCallback = new OnPermissionCallback() {

		@Override
		public void onActive(Activity activity, String permission) {
			// initSdk runs only on the storage grant and only while the mandatory flag is still
			// set. A storage grant after the chain has finished does not initialize the SDK again.
			if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (PermissionUtil.isNecessary()) {
					initSdk();
				}
			}
			if (PermissionUtil.isNecessary()) {
				// Each grant requests the next entry. Example with two entries A and B: the
				// storage grant runs initSdk and requests A (index becomes 1); granting A requests
				// B (index 2); granting B finds 2 == size and clears the mandatory flag.
				if (permissionIndex < permissionList.size()) {
					checkRunTimePermission(activity, permissionList
							.get(permissionIndex++));
				} else {
					PermissionUtil.setNecessary(false);
				}
			}
		}

		@Override
		public void onClosed(Activity activity, String permission,
				boolean deniedPermanently) {
			// A refusal ends the game only while the chain is mandatory. Once the flag is cleared,
			// later refusals are ignored here.
			if (PermissionUtil.isNecessary()) {
				exitGame();
			}
		}

		@Override
		public void onContinue(Activity activity, String permission) {
			// Asks again for the same permission without advancing permissionIndex.
			checkRunTimePermission(activity, permission);
		}
	};

	/**
	 * Pool size equals the processor count when the singleton is created. The pool is shared
	 * through getExecutor and nothing here shuts it down.
	 */
	private final int cpuCount = Runtime.getRuntime().availableProcessors();
	private ExecutorService executor = Executors.newFixedThreadPool(cpuCount);

	/**
	 * Filled by initResLocal. localeName takes the form language_COUNTRY, for example "ko_KR", or
	 * the forced value "en_US".
	 */
	private String country = null;
	private String language = null;
	private String localeName = null;

	// 设置本地化
	private void initResLocal(Activity activity) {
		Resources resources = activity.getApplicationContext().getResources();
		Configuration configuration = resources.getConfiguration();

		// Country is upper-cased and language lower-cased, so a Korean device in Korea gives "KR",
		// "ko" and "ko_KR".
		country = configuration.locale.getCountry().toUpperCase();
		language = configuration.locale.getLanguage().toLowerCase();
		localeName = language + "_" + country;

		DebugLog.log("AGPHelper -> initResLocal():language = " + language);
		DebugLog.log("AGPHelper -> initResLocal():country = " + country);

		// The check uses contains rather than equals. Example: language "fr" matches none of the
		// five codes, so the app context's resources switch to English and localeName becomes
		// "en_US", while country keeps the device value. Supported languages leave the
		// configuration untouched.
		if (!language.contains("zh") && !language.contains("en")
				&& !language.contains("ja") && !language.contains("ko")
				&& !language.contains("ru")) {
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			configuration.locale = Locale.ENGLISH;
			localeName = "en_US";
			resources.updateConfiguration(configuration, displayMetrics);
		}
		DebugLog.log("AGPHelper -> initResLocal():localName = " + localeName);
	}

	/**
	 * Empty until init stores the caller's version. initSdk reads it, so it must be set before the
	 * permission chain can reach initSdk.
	 */
	private String gameVersion = "";

	/**
	 * Only the receiver updates these, on connectivity broadcasts. They stay false until the first
	 * broadcast arrives.
	 */
	private boolean networkConnected = false;
	private boolean wifiConnected = false;
	private boolean mobileConnected = false;
	ConnectivityManager connectivityManager;

	/**
	 * initialized becomes true at the end of initSdk, and policyAccepted after a successful
	 * requestPolicy response. Together they decide whether the receiver re-requests the profile
	 * when the network returns.
	 */
	private boolean initialized = false;
	private boolean policyAccepted = false;
	/**
	 * Set to false by every successful login step in responseLogin and to true on LOGIN_FAIL.
	 */
	private boolean switchAccount = false;
	private boolean autoLogin = false;
	private boolean channelShareOpen = false;
	private boolean naverCafePending = false;
	/**
	 * Passed to the pay activities as the isProductMode extra.
	 */
	private boolean productMode = false;

	/**
	 * Makes sure the float menu is shown only once per session after login; onDestroy resets it.
	 */
	private boolean loginDispatched = false;

	public boolean isSwitchAccount() {
		return switchAccount;
	}

	public void setSwitchAccount(boolean switchAccount) {
		this.switchAccount = switchAccount;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isNaverCafePending() {
		return naverCafePending;
	}

	public void setNaverCafePending(boolean naverCafePending) {
		this.naverCafePending = naverCafePending;
	}

	public boolean isChannelShareOpen() {
		return channelShareOpen;
	}

	public void setChannelShareOpen(boolean channelShareOpen) {
		this.channelShareOpen = channelShareOpen;
	}

	public void setFlavorsBasePackage(String basePackage) {
		ResUtil.setFlavorsBasePackage(basePackage);
	}

	public void setPermissionContent(String permissionContent) {
		EglsBase.permissionContent = permissionContent;
	}

	/**
	 * Runs from the permission callback. PlatformConfig.init must come before the server checks
	 * below, because those checks read the region it sets up.
	 */
	private void initSdk() {
		EglsBase.loadPropFiles();

		PlatformConfig.init(gameVersion);
		PlatformConfig.enableDebug();

		DebugLog.log("AGPHelper -> onCreate()");

		// The float menu's guide asks whether Naver is ready, so AGS is set up before it.
		AGSManager.initSDK(activity);
		// 初始化浮动Icon
		FloatMenuManager.getInstance().init(activity);

		// Region-specific tracking: TW and US servers check AppsFlyer state, and KR servers check
		// IGAW state.
		if (PlatformConfig.isTwServer() || PlatformConfig.isUsServer()) {
			getAppsFlyerHelper().checkState(activity);
		}

		if (PlatformConfig.isKrServer()) {
			getIgawHelper().checkState(activity);
			// The KR server always turns naverCafePending on.
			setNaverCafePending(true);
		}

		// 初始化Receiver
		receiver = new AGPHelperReceiver();

		// 注册Receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norlavex.platform.RECEIVER");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// From Android 13, RECEIVER_NOT_EXPORTED limits the custom action to senders inside this
		// app, while system broadcasts such as CONNECTIVITY_ACTION are still delivered. Older
		// versions use the plain registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}

		// 启动通信服务（轮询 NativeManager.run() 并广播结果）
		activity.startService(new Intent(activity, AGPNetworkCommunicationService.class));

		// 请求Profile
		NativeManager.requestEglsSdkProfile("" + PlatformConfig.serverType);

		// From here on, connectivity broadcasts may re-request the profile until policyAccepted
		// becomes true.
		initialized = true;
		// 初始化成功
		initListener.onInitSDK(0, "");
	}

	/**
	 * The host activity must forward its onActivityResult here. PermissionUtil and the Facebook
	 * helper both receive every result, unfiltered.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		DebugLog.log("AGPHelper -> onActivityResult():requestCode = " + requestCode);
		DebugLog.log("AGPHelper -> onActivityResult():resultCode = " + resultCode);

		// 返回时候检查权限 补权限
		PermissionUtil.onActivityResult(activity, requestCode, resultCode,
				intent);

		// Facebook
		AGSManager.getFacebookHelper().onActivityResult(requestCode,
				resultCode, intent);
	}

	/**
	 * Forwards to the Naver helper with both trailing flags fixed to false.
	 */
	public void requestNaverCafe(Activity activity, int what, String gameUserId) {
		AGSManager.getNaverHelper().requestNaverCafe(activity, what, gameUserId,
				false, false);
	}

	/**
	 * The host must forward this call so that PermissionUtil can reach permissionCallback and move
	 * the chain on.
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		DebugLog.log("AGPHelper -> onRequestPermissionsResult():requestCode = " + requestCode);
		PermissionUtil.onRequestPermissionsResult(activity, requestCode,
				permissions, grantResults);
	}

	/**
	 * Dispatches first on resultCode, then on requestCode. A successful login step sends an
	 * account query. A successful queryAccount stores the account, shows the banner and later
	 * notifies the listener. AUTHENTICATION_FAIL returns to the login screen, LOGIN_FAIL calls
	 * onTokenFailure, and any other code passes msg to onLoginProcess.
	 */
	public void responseLogin(final Activity activity, final PayInfo payInfo,
			int requestCode, final int resultCode, String msg) {

		// Codes are compared with enum ordinals, so the order of ResultCode and RequestType must
		// match the numbers the native layer reports.
		if (resultCode == ResultCode.SUCCESS.ordinal()) {
			if (requestCode == RequestType.loginQuick.ordinal()) {
				AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_6")));
				setSwitchAccount(false);
				// A successful login step does not finish login. The query's response comes back
				// here with requestCode queryAccount.
				NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
			} else if (requestCode == RequestType.login.ordinal()) {
				AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_6")));
				setSwitchAccount(false);
				NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
			} else if (requestCode == RequestType.loginThirdWeChat.ordinal()) {
				AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_6")));
				setSwitchAccount(false);

				// The defaults are empty, so a missing or unparsable accountExt still calls
				// requestUserInfo, with empty strings.
				String accessToken = "";
				String openId = "";

				try {
					String accountExt = NativeManager.getAccountExt();
					DebugLog.log("AGPHelper -> responseLogin():accountExt = ***");
					JSONObject jsonObject = new JSONObject(accountExt);
					accessToken = jsonObject.optString("accessToken", "");
					openId = jsonObject.optString("openId", "");
				} catch (Exception e) {
					e.printStackTrace();
				}

				DebugLog.log("AGPHelper -> responseLogin():accessToken = ***");
				DebugLog.log("AGPHelper -> responseLogin():openId = " + openId);

				// 请求微信用户信息
				AGSManager.getWeChatHelper().requestUserInfo(accessToken,
						openId, new WeChatHelper.RequestUserInfoCallback() {

							@Override
							public void onResponse(String nickName, int gender,
									String headUrl) {
								// The WeChat callback ignores the gender (-1 when the request
								// failed) and stores the nickname whatever the result, then
								// continues with the account query.
								payInfo.setNickname(nickName);
								// The account type is stored as the WeChat ordinal in decimal, the
								// same encoding that login and pay parse and compare.
								payInfo.setAccountType("" + LoginChannel.WeChat.ordinal());
								// The query is sent only after the user-info callback, so the
								// nickname is already set on payInfo when the queryAccount
								// response arrives.
								NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
							}
						});

			} else if (requestCode == RequestType.loginThirdQQ.ordinal()) {
				AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_6")));
				setSwitchAccount(false);
				NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
			} else if (requestCode == RequestType.loginThirdGoogle.ordinal()) {
				AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_6")));
				setSwitchAccount(false);
				NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
			} else if (requestCode == RequestType.loginThirdFacebook.ordinal()) {
				AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_6")));
				setSwitchAccount(false);
				NativeManager.requestEglsAccountQuery(NativeManager.getLoginToken());
			} else if (requestCode == RequestType.queryAccount.ordinal()) {
				AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_8")));
				// The token, uid and account are copied from the native layer into payInfo before
				// it is saved and published.
				payInfo.setEglsToken(NativeManager.getLoginToken());
				payInfo.setEglsUid(NativeManager.getLoginPassportAccountId());

				payInfo.setEglsAccount(NativeManager.getLoginPassportAccount(), true);
				payInfo.setMobile(NativeManager.getAccountMobile(), true);
				payInfo.setMail(NativeManager.getAccountMail(), true);

				// 存入数据库
				AgpDatabaseManager databaseManager = new AgpDatabaseManager(activity);
				// Clears the last-login table and records this account as last. It then deletes
				// any stored player row with the same egls_account before writing the current
				// payInfo.
				databaseManager.clearLastTable();
				databaseManager.replaceLast(payInfo.getEglsAccount());
				databaseManager.deletePlayer("egls_account", payInfo.getEglsAccount());
				databaseManager.replacePlayer(payInfo);
				databaseManager.close();

				// 设置登录信息
				setLoginInfo(payInfo);
				// setLoginInfo has already run, so the account is also saved to preferences for
				// EGLS-type logins. The AppsFlyer customer id is the platform uid.
				getInstance().getAppsFlyerHelper().setCustomerUserId(payInfo.getEglsUid());

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("resultCode", resultCode);
				params.put("eglsToken", payInfo.getEglsToken());
				params.put("eglsUid", payInfo.getEglsUid());
				params.put("eglsAccount", payInfo.getEglsAccount());
				params.put("msg", msg);
				getInstance().getAppsFlyerHelper().trackEvent(activity, "login", params);

				getIgawHelper().eventIgawSocialLogin();

				// 浮动状态Flow
				loginFlow = new BannerView();
				loginFlow.bindViews(activity);
				// The banner shows the nickname, or the decrypted user account when the nickname
				// is empty. Example: empty nickname and account "player01" give tip_61 followed by
				// "player01".
				String account = FormatUtil.isEmpty(getLoginInfo().getNickname()) ?
						CipherUtil.decrypt(getLoginInfo().getUserAccount()) : getLoginInfo().getNickname();
				String text = this.activity.getString(ResUtil.getStringId(this.activity, "egls_agp_sys_tip_61")) + account;
				loginFlow.setListener(new BannerView.BannerListener() {

					@Override
					public void onSwitchClick() {
						// Switching opens the logged-in screen and finishes the current activity.
						// KR servers pass isSelectChannel false and all others pass true.
						Intent intent = new Intent(activity, AGPLoggedinActivity.class);
						if (PlatformConfig.isKrServer()) {
							intent.putExtra("isSelectChannel", false);
						} else {
							intent.putExtra("isSelectChannel", true);
						}
						activity.startActivity(intent);
						activity.finish();
					}

					@Override
					public void onCountdownEnd() {
						// The login listener is told of success only when the countdown ends, with
						// the result code, token, uid and account type.
						if (AGPHelper.this.loginListener != null) {
							AGPHelper.this.loginListener.onLoginProcess(resultCode, payInfo.getEglsToken(), payInfo.getEglsUid(), payInfo.getAccountType());
						}
						// Posted to the UI thread, using the activity stored by init rather than
						// the activity passed to responseLogin.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								getInstance().getIgawHelper().showIgawPopUp(AGPHelper.this.activity, IgawHelper.SPACE_KEY_EGLS_LOGIN);
							}
						});
					}
				});

				loginFlow.startCountdown(text);
			}
		} else if (resultCode == ResultCode.AUTHENTICATION_FAIL.ordinal()) {
			// Shows msg, then reopens the account login screen prefilled with the account type and
			// user account and finishes the current activity. No listener is called on this path.
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isOtherAccount", false);
			bundle.putString("accountType", payInfo.getAccountType());
			bundle.putString("userAccount", payInfo.getUserAccount());
			final Intent intent = new Intent(activity, AGPAccountLoginActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.finish();
		} else if (resultCode == ResultCode.LOGIN_FAIL.ordinal()) {
			AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_7")));
			setSwitchAccount(true);
			// Integer.parseInt throws NumberFormatException when the account type is not numeric,
			// so payInfo must carry a LoginChannel ordinal.
			int loginChannel = Integer.parseInt(payInfo.getAccountType());
			String message = activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_3"));
			// Only the guest, EGLS, Google and Facebook channels add a channel name. Other
			// channels get the two tip strings with nothing between them.
			if (loginChannel == LoginChannel.Quick.ordinal()) {
				message += activity.getString(ResUtil.getStringId(activity, "egls_agp_text_guest"));
			} else if (loginChannel == LoginChannel.EGLS.ordinal()) {
				message += activity.getString(ResUtil.getStringId(activity, "egls_agp_text_egls"));
			} else if (loginChannel == LoginChannel.GooglePlus.ordinal()) {
				message += activity.getString(ResUtil
						.getStringId(activity, "egls_agp_text_google"));
			} else if (loginChannel == LoginChannel.Facebook.ordinal()) {
				message += activity.getString(ResUtil
						.getStringId(activity, "egls_agp_text_facebook"));
			}

			message += activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_4"));

			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

			if (loginListener != null) {
				// Only onTokenFailure is called here; onLoginProcess is not.
				loginListener.onTokenFailure();
			}
		} else {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			if (loginListener != null) {
				// On this path the fourth argument is msg, where the success path passes the
				// account type.
				loginListener.onLoginProcess(resultCode, null, null, msg);
			}
		}

	}

	/**
	 * Starts login for the channel encoded in payInfo's account type, which must be a numeric
	 * LoginChannel ordinal; unknown values do nothing. Success is reported later through the
	 * passport receiver and responseLogin, not through this listener.
	 */
	public void login(final Activity activity, boolean isSwitch,
			final PayInfo payInfo, final AGPProcessListener listener) {
		// isSwitch is forwarded to the Google, Facebook and QQ helpers but not to WeChat.
		int loginChannel = Integer.parseInt(payInfo.getAccountType());
		if (loginChannel == LoginChannel.Quick.ordinal()) {
			// 游客模式
			payInfo.setNickname(activity.getString(ResUtil.getStringId(activity, "egls_agp_text_guest")));
			// The guest path calls no listener method. Its outcome is reported only through
			// responseLogin.
			NativeManager.requestEglsGuestLogin(CipherUtil.getFreeAccount());
		} else if (loginChannel == LoginChannel.EGLS.ordinal()) {
			// 平台账号
			if (payInfo.getUserPassword() == null || payInfo.getUserPassword().length() == 0) {
				Toast.makeText(activity, activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_9")), Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isOtherAccount", false);
				bundle.putString("accountType", payInfo.getAccountType());
				bundle.putString("userAccount", payInfo.getUserAccount());
				final Intent intent = new Intent(activity, AGPAccountLoginActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.finish();
				if (listener != null) {
					listener.onError(null);
				}
				return;
			}

			// The nickname is cleared, so the banner in responseLogin falls back to the decrypted
			// account name.
			payInfo.setNickname("");
			// Credentials are kept encrypted in payInfo and decrypted only for this request.
			NativeManager.requestEglsAccountLogin(
					CipherUtil.decrypt(payInfo.getUserAccount()), CipherUtil.decrypt(payInfo.getUserPassword()));
		} else if (loginChannel == LoginChannel.GooglePlus.ordinal()) {
			// Google
			AGSManager.getGoogleSignInHelper().requestLogin(activity,
					GoogleSignInHelper.LOGIN_MODE_IMMEDIATENESS, isSwitch,
					new GoogleSignInHelper.GoogleSignInCallback() {

						@Override
						public void onError() {
							DebugLog.log("GoogleSignInCallback -> onError()");
							if (listener != null) {
								listener.onError(null);
							}
						}

						@Override
						public void onCancel() {
							DebugLog.log("GoogleSignInCallback -> onCancel()");
							if (listener != null) {
								listener.onCancel(null);
							}
						}

						@Override
						public void onSuccess(String authCode, String email,
								String name) {
							DebugLog.log("GoogleSignInCallback -> onSuccess():uid = " + email);
							DebugLog.log("GoogleSignInCallback -> onSuccess():data = ***");
							payInfo.setChannelToken(authCode);
							payInfo.setChannelUid(email);
							payInfo.setNickname(name);
							// The stored password is cleared before channel auth on every third-party
							// path.
							payInfo.setUserPassword("", false);

							// The request type goes out as its ordinal in decimal, and
							// responseLogin matches it on return. onFinish means only that auth
							// was requested, not that it succeeded.
							NativeManager.requestChannelAuth(
									"" + RequestType.loginThirdGoogle.ordinal(),
									email, authCode);
							if (listener != null) {
								listener.onFinish(null);
							}
						}
					});

		} else if (loginChannel == LoginChannel.Facebook.ordinal()) {
			// facebook
			AGSManager.getFacebookHelper().requestLogin(activity, isSwitch,
					new FacebookHelper.FacebookSignInCallback() {

						@Override
						public void onError() {
							DebugLog.log("FacebookSignInCallback -> onError()");
							if (listener != null) {
								listener.onError(null);
							}
						}

						@Override
						public void onCancel() {
							DebugLog.log("FacebookSignInCallback -> onCancel()");
							if (listener != null) {
								listener.onCancel(null);
							}
						}

						@Override
						public void onSuccess(String token, String uid,
								String name) {
							DebugLog.log("FacebookSignInCallback -> onSuccess():uid = " + uid);
							DebugLog.log("FacebookSignInCallback -> onSuccess():token = ***");

							payInfo.setChannelToken(token);
							payInfo.setChannelUid(uid);
							payInfo.setNickname(name);
							payInfo.setUserPassword("", false);

							NativeManager.requestChannelAuth("" + RequestType.loginThirdFacebook.ordinal(), uid, token);
							if (listener != null) {
								listener.onFinish(null);
							}
						}
					});
		} else if (loginChannel == LoginChannel.WeChat.ordinal()) {
			// WeChat
			AGSManager.getWeChatHelper().requestLogin(activity,
					new WeChatHelper.WeChatSignInCallback() {

						@Override
						public void onSuccess(String code) {
							DebugLog.log("WeChatSignInCallback -> onSuccess():data = ***");

							payInfo.setChannelToken(code);
							// The code is the only credential at this point. The openId is read
							// later from accountExt in responseLogin.
							payInfo.setChannelUid("");
							payInfo.setUserPassword("", false);

							NativeManager.requestChannelAuth("" + RequestType.loginThirdWeChat.ordinal(), "", code);
							if (listener != null) {
								listener.onFinish(null);
							}
						}

						@Override
						public void onError(int errCode, String message) {
							DebugLog.log("WeChatSignInCallback -> onError():errCode = " + errCode);
							DebugLog.log("WeChatSignInCallback -> onError():message = " + message);
							if (listener != null) {
								listener.onError(null);
							}
						}

						@Override
						public void onCancel() {
							DebugLog.log("WeChatSignInCallback -> onCancel()");
							if (listener != null) {
								listener.onCancel(null);
							}
						}
					});
		} else if (loginChannel == LoginChannel.QQ.ordinal()) {
			// QQ
			AGSManager.getTencentHelper().requestLogin(activity, isSwitch,
					new TencentHelper.TencentSignInCallback() {

						@Override
						public void onSuccess(String openId, String token,
								String nickname) {
							DebugLog.log("TencentSignInCallback -> onSuccess():openId = " + openId);
							DebugLog.log("TencentSignInCallback -> onSuccess():token = ***");

							payInfo.setChannelToken(token);
							payInfo.setChannelUid(openId);
							payInfo.setNickname(nickname);
							payInfo.setUserPassword("", false);

							// This success callback does not call listener.onFinish; the outcome
							// arrives through responseLogin.
							NativeManager.requestChannelAuth("" + RequestType.loginThirdQQ.ordinal(), openId, token);
						}

						@Override
						public void onError() {
							DebugLog.log("TencentSignInCallback -> onError()");
							if (listener != null) {
								listener.onError(null);
							}
						}

						@Override
						public void onCancel() {
							DebugLog.log("TencentSignInCallback -> onCancel()");
							if (listener != null) {
								listener.onCancel(null);
							}
						}
					});
		}
	}

	/**
	 * The host must forward onNewIntent. Replacing the activity's intent lets later getIntent
	 * calls see the new one before IGAW handles it.
	 */
	public void handleNewIntent(Intent intent) {
		DebugLog.log("AGPHelper -> onNewIntent()");

		activity.setIntent(intent);

		// IGAW
		getInstance().getIgawHelper().onNewIntent(intent);
	}

	/**
	 * Does nothing before login. Missing keys take defaults: "" for strings, 1 for roleLevel, and
	 * 0 for balance and VIP. Example: a bundle with only serverId "s1" sets subgame "s1", level
	 * "1" and VIP "0" in the native layer.
	 */
	public void applyRoleInfo(Bundle bundle) {
		if (this.loginInfo != null) {
			this.loginInfo.setServerId(bundle.getString("serverId", ""));
			NativeManager.setSubgame(this.loginInfo.getServerId());

			this.loginInfo.setServerName(bundle.getString("serverName", ""));

			this.loginInfo.setRoleId(bundle.getString("roleId", ""));
			NativeManager.setRoleId(this.loginInfo.getRoleId());

			this.loginInfo.setRoleName(bundle.getString("roleName", ""));
			this.loginInfo.setRoleLevel(bundle.getInt("roleLevel", 1));
			NativeManager.setLevel("" + this.loginInfo.getRoleLevel());

			this.loginInfo.setRoleBalance(bundle.getInt("roleBalance", 0));
			this.loginInfo.setVipLevel(bundle.getInt("vipLevel", 0));
			NativeManager.setVipLevel("" + this.loginInfo.getVipLevel());
		}
	}

	// 充值
	public void pay(String amount, String productId, String productName,
			String cpOrderInfo) {
		// Returns silently, with no callback, before login or when no pay channel is configured.
		if (this.loginInfo == null
				|| PlatformConfig.payChannel == Constants.PayChannel.NONE.ordinal()) {
			return;
		}

		// Both values come from the app's manifest meta-data, with false and "" as defaults.
		boolean isSandboxMode = AppUtil.getAppMeta(this.activity).getBoolean("EGLS_PAY_IS_SANDBOX", false);
		String otherParam = AppUtil.getAppMeta(this.activity).getString("EGLS_PAY_OTHER_PARAM", "");

		// MyCard
		if (PlatformConfig.payChannel == Constants.PayChannel.MyCard.ordinal()) {
			// For MyCard, the currency code replaces any configured otherParam.
			otherParam = "TWD";
		}

		Bundle bundle = new Bundle();
		bundle.putString("amount", amount);
		bundle.putString("productId", productId);
		bundle.putString("productName", productName);
		bundle.putString("cpOrderInfo", cpOrderInfo);
		bundle.putInt("payChannel", PlatformConfig.payChannel);
		// getCurrency returns "" when no region check matches.
		bundle.putString("payUnit", getCurrency());
		bundle.putBoolean("isSandboxMode", isSandboxMode);
		bundle.putBoolean("isProductMode", productMode);
		bundle.putString("otherParam", otherParam);

		// Role details go into the bundle only when the AGM flag is set.
		if (EglsBase.isIncludeAGM) {
			bundle.putString("serverId", this.loginInfo.getServerId());
			bundle.putString("roleId", this.loginInfo.getRoleId());
			bundle.putInt("roleLevel", this.loginInfo.getRoleLevel());
			bundle.putInt("vipLevel", this.loginInfo.getVipLevel());
		}

		AgpDatabaseManager databaseManager = new AgpDatabaseManager(this.activity);
		Cursor cursor = databaseManager.queryPlayerAccounts();
		// The first stored player row decides the route: a guest account type opens the bind
		// screen and any other type opens channel pay, both with the same bundle. With no rows,
		// nothing opens and no callback follows.
		if (cursor != null && cursor.moveToFirst()) {
			if (cursor.getString(cursor.getColumnIndex("account_type")).equals("" + LoginChannel.Quick.ordinal())) {
				Intent intent = new Intent(this.activity, AGPGuestBindActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(this.activity, AGPChannelPayActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		databaseManager.close();
	}

	/**
	 * The first matching region wins, and the result stays "" when none matches.
	 */
	public String getCurrency() {
		String currency = "";
		if (PlatformConfig.isCnServer()) {
			currency = Currency.CNY.toString();
		} else if (PlatformConfig.isTwServer()) {
			currency = Currency.TWD.toString();
		} else if (PlatformConfig.isKrServer()) {
			currency = Currency.KRW.toString();
		} else if (PlatformConfig.isJpServer()) {
			currency = Currency.JPY.toString();
		} else if (PlatformConfig.isUsServer()) {
			currency = Currency.USD.toString();
		}

		return currency;
	}

	public void setProductMode(boolean productMode) {
		this.productMode = productMode;
	}

	public void onResume() {
		DebugLog.log("AGPHelper -> onResume()");

		getAppsFlyerHelper().onResume();
		getIgawHelper().onResume();

		// The float menu root is refreshed on every resume. The menu itself is shown only on the
		// first resume that finds a native login, and loginDispatched blocks repeats.
		FloatMenuManager.getInstance().refreshRoot(activity);
		if (NativeManager.isLogin() && !loginDispatched) {
			FloatMenuManager.getInstance().showMenu(activity);
			loginDispatched = true;
		}
	}

	public void onPause() {
		DebugLog.log("AGPHelper -> onPause()");

		getAppsFlyerHelper().onPause();
		getIgawHelper().onPause();

		// Detaches the float menu root so it is not kept on a paused activity; onResume attaches
		// it again.
		FloatMenuManager.getInstance().detachRoot(activity);
	}

	public void onDestroy() {
		DebugLog.log("AGPHelper -> onDestroy()");

		// The native layer is torn down before the receiver is removed.
		NativeManager.destroy();

		// 完成
		if (activity != null) {
			AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_text_end")));
		}

		if (receiver != null) {
			// This relies on the activity field still being the one initSdk registered with. A
			// later init with another activity would change it.
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
		// Reset so the float menu is shown again after the next login.
		loginDispatched = false;

		// 隐藏浮动Icon
		FloatMenuManager.getInstance().hideMenu(activity);

		AGSManager.onDestroy();
	}

	/**
	 * Only finishes the activity; the host's own onDestroy forwarding does the cleanup.
	 */
	public void exitGame() {
		DebugLog.log("AGPHelper -> exitGame()");
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * An inner class, so it reads and writes the helper's network flags, activity and policy state
	 * directly.
	 */
	private class AGPHelperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) activity
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();

				// All flags are reset before classifying, so network types other than Wi-Fi and
				// mobile leave all three false.
				networkConnected = false;
				wifiConnected = false;
				mobileConnected = false;
				if (networkInfo == null) {
					// 无网络
					networkConnected = false;
					wifiConnected = false;
					mobileConnected = false;
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					// Wifi网络
					networkConnected = true;
					wifiConnected = true;
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// Mobile网络
					networkConnected = true;
					mobileConnected = true;
				}

				// 网络原因重请求一次
				if (networkConnected && initialized && !policyAccepted) {
					NativeManager.requestEglsSdkProfile("" + PlatformConfig.serverType);
				}

			} else if (intent.getAction().equals("com.norlavex.platform.RECEIVER")) {
				// 0 is also the default when the extra is missing, so such broadcasts take the
				// failure branch below.
				int stateCode = intent.getIntExtra("stateCode", 0);
				DebugLog.log("AGPHelperReceiver -> onReceive():stateCode = " + stateCode);
				AGPDebugUtil.printInfo("stateCode = " + stateCode);
				// States 2 and 0 report code 2 with the passport message to the init listener and
				// stop. Every other state goes on to read the passport request and response.
				if (stateCode == 2 || stateCode == 0) {
					if (getInitListener() != null) {
						getInstance()
								.getInitListener()
								.onInitSDK(2,
										NativeManager.getPassportMessage());
					}
					return;
				}

				// The request and result codes are read from the native layer, not from the
				// intent.
				int requestCode = NativeManager.getPassportRequestAction();
				DebugLog.log("AGPHelperReceiver -> onReceive():requestCode = " + requestCode);
				AGPDebugUtil.printInfo("requestCode = " + requestCode);

				int resultCode = NativeManager.getPassportResponse();
				DebugLog.log("AGPHelperReceiver -> onReceive():resultCode = " + resultCode);
				AGPDebugUtil.printInfo("resultCode = " + resultCode);

				String message = NativeManager.getPassportMessage();

				// 请求策略
				if (requestCode == RequestType.requestPolicy.ordinal()) {
					if (resultCode == ResultCode.SUCCESS.ordinal()) {
						AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_39")));
						String agpPolicy = NativeManager.getPassportHost();
						// On success the service type is taken from the client version status, and
						// the passport host is saved to preferences under "egls_agp_policy".
						PlatformConfig.serviceType = NativeManager.getClientVersionStatus();
						DebugLog.log("AGPHelperReceiver -> onReceive():agpPolicy = " + agpPolicy);
						FileUtil.setSPString(activity, "egls_agp_policy", agpPolicy);
						// Stops the reconnect retries of the profile request.
						policyAccepted = true;
					} else {
						message = NativeManager.getPassportMessage();
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_40")));
					}
				}
			}
		}
	}

	/**
	 * Looks up the helper singleton on each call and keeps no reference here.
	 */
	public AppsFlyerHelper getAppsFlyerHelper() {
		return AppsFlyerHelper.getInstance();
	}

	public IgawHelper getIgawHelper() {
		return IgawHelper.getInstance();
	}

	public PayInfo getLoginInfo() {
		return loginInfo;
	}

	/**
	 * Only EGLS-type accounts are saved to preferences, and a non-null loginInfo must have a
	 * non-null account type. Passing null clears loginInfo without touching preferences.
	 */
	public void setLoginInfo(PayInfo loginInfo) {
		if (loginInfo != null) {
			if (loginInfo.getAccountType().equals("" + LoginChannel.EGLS.ordinal())) {
				FileUtil.setSPString(activity, "egls_agp_account", loginInfo.getEglsAccount());
			}
		}

		this.loginInfo = loginInfo;
	}

	public boolean isKoreaApp() {
		// True only when the app id equals one of the three listed strings. The id must be
		// non-null.
		return EglsBase.eglsAppId.equals("500") || EglsBase.eglsAppId.equals("501") || EglsBase.eglsAppId.equals("8217");
	}

	/**
	 * Returns the live list, not a copy. Entries added before the storage grant are requested in
	 * order.
	 */
	public List<String> getPermissionList() {
		return permissionList;
	}

	/**
	 * Splits on dots and needs at least two numeric parts, or parsing throws. The result is true
	 * only when the first part is at most 4 and the second at most 3. Examples: "4.2" gives true,
	 * "4.5" false, "5.0" false, "4.3.9" true, since later parts are ignored.
	 */
	public boolean isOverVersion(String contrast) {
		String[] contrastV = contrast.split("[.]");
		int contrastV0 = Integer.parseInt(contrastV[0]);
		int contrastV1 = Integer.parseInt(contrastV[1]);
		boolean result = contrastV0 <= 4;
		if (3 < contrastV1) {
			result = false;
		}
		DebugLog.log("AGPHelper -> isOverVersion(" + contrast + "):result = " + result);
		return result;
	}

	/**
	 * Returns the shared pool created with the singleton, sized to the processor count.
	 */
	public ExecutorService getExecutor() {
		return executor;
	}

}
