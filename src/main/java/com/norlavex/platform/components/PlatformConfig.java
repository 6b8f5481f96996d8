/*
 * Holds process-wide static settings taken from app metadata and the device locale and passes them
 * into NativeManager. init must run after EglsBase.gameActivity is set: it reads metadata, chooses
 * sign-in flags from the server type and payment flags from the pay channel, normalises the
 * locale, sets each NativeManager value, and fetches the advertising id on the helper's executor.
 * The isXxServer checks compare serverType with Constants.ServerType ordinals, so they only mean
 * something after init.
 */
package com.norlavex.platform.components;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.base.Constants;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.util.Locale;

/**
 * 平台配置
 * 
 */
public class PlatformConfig {

	// 使用中国大陆服务器
	public static boolean weChatSignInEnabled = false;
	public static boolean qqSignInEnabled = false;

	// 使用国际版服务器
	public static boolean googleSignInEnabled = false;
	public static boolean facebookSignInEnabled = false;
	
	public static boolean isGooglePlay = false;
	public static boolean isMyCard = false;
	public static boolean isOneStore = false;
	public static boolean isGash = false;

	/**
	 * Ordinal of Constants.PayChannel; init stores -1 when the metadata key is missing, which
	 * matches no channel flag.
	 */
	public static int payChannel = 0;
	
	/**
	 * Ordinal of Constants.ServerType, read from metadata by init.
	 */
	public static int serverType = 0;
	
	public static String wxAppId = "";
	public static String qqAppId = "";
	public static String alipayAppId = "";
	public static String googleClientId = "";
	
	public static String gameVersion = "";
	public static String locale = "";
	public static String sdkVersion = "";
	
	/**
	 * Compared with "GOVERNMENT" by isGovernment.
	 */
	public static String serviceType = "";

	/**
	 * 开启调试模式
	 */
	public static void enableDebug() {

		// Boolean.parseBoolean gives false for a missing key or any text other than "true" in any
		// case, so debug stays off unless the key is set. True enables the three loggers; false
		// turns native logging off.
		if (EglsBase.sysPropData != null && EglsBase.sysPropData.size() > 0) {

			try {

				boolean isDebug = Boolean.parseBoolean(EglsBase.sysPropData.get("OpenGodModeForGoodGuy"));

				if (isDebug) {
					DebugLog.setEnabled(isDebug);
					AGPDebugUtil.setEnable(isDebug);
					AGSTester.setPrint(isDebug);
				}else{
					NativeManager.setShowLog("false", "0");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (EglsBase.gamePropData != null && EglsBase.gamePropData.size() > 0) {

		}

	}

	public static void init(String gameVersion) {

		// Each metadata key falls back to its default when absent: 0 for the server type, "" for
		// the ids and -1 for the pay channel.
		serverType = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("EGLS_SERVER_TYPE", 0);
		wxAppId = AppUtil.getAppMeta(EglsBase.gameActivity).getString("wx_app_id", "");
		qqAppId = AppUtil.getAppMeta(EglsBase.gameActivity).getString("qq_app_id", "");
		googleClientId = AppUtil.getAppMeta(EglsBase.gameActivity).getString("CHANNEL_SERVER_CLIENT_ID", "");
		payChannel = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("EGLS_PAY_CHANNEL", -1);
		alipayAppId = AppUtil.getAppMeta(EglsBase.gameActivity).getString("alipay_app_id", "");
		PlatformConfig.gameVersion = gameVersion;

		// A CN server enables WeChat and QQ sign-in and disables Google and Facebook; every other
		// server type does the reverse.
		if (PlatformConfig.isCnServer()) {
			PlatformConfig.weChatSignInEnabled = true;
			PlatformConfig.qqSignInEnabled = true;
			PlatformConfig.googleSignInEnabled = false;
			PlatformConfig.facebookSignInEnabled = false;
		} else {
			PlatformConfig.weChatSignInEnabled = false;
			PlatformConfig.qqSignInEnabled = false;
			PlatformConfig.googleSignInEnabled = true;
			PlatformConfig.facebookSignInEnabled = true;
		}
		
		// Each flag is an equality test against one ordinal, so at most one of the four is true.
		if (payChannel == Constants.PayChannel.GooglePlay.ordinal()) {
			PlatformConfig.isGooglePlay = true;
		}else{
			PlatformConfig.isGooglePlay = false;
		}
		if (payChannel == Constants.PayChannel.MyCard.ordinal()) {
			PlatformConfig.isMyCard = true;
		}else{
			PlatformConfig.isMyCard = false;
		}
		if (payChannel == Constants.PayChannel.OneStore.ordinal()) {
			PlatformConfig.isOneStore = true;
		}else{
			PlatformConfig.isOneStore = false;
		}
		if (payChannel == Constants.PayChannel.Gash.ordinal()) {
			isGash = true;
		}else{
			isGash = false;
		}

		Resources resources = EglsBase.gameActivity.getApplicationContext().getResources();
		Configuration config = resources.getConfiguration();
		// Builds a locale such as "zh_CN", with the language lowercased and the country
		// uppercased.
		String country = config.locale.getCountry().toUpperCase();
		String language = config.locale.getLanguage().toLowerCase();
		PlatformConfig.locale = language + "_" + country;

		DebugLog.log("AGPHelper -> initResLocal():language = " + language);
		DebugLog.log("AGPHelper -> initResLocal():country = " + country);

		// Substring test on the language code: any language outside these five switches app
		// resources to English and sets locale to "en_US", so a device in "fr_FR" reports "en_US".
		if (!language.contains("zh") && !language.contains("en") && !language.contains("ja") && !language.contains("ko") && !language.contains("ru")) {
			DisplayMetrics dm = resources.getDisplayMetrics();
			config.locale = Locale.ENGLISH;
			PlatformConfig.locale = "en_US";
			resources.updateConfiguration(config, dm);
		}

		DebugLog.log("AGPHelper -> initResLocal():localName = " + PlatformConfig.locale);

		// Initialises the native layer, then passes each value in; generateDeviceId may write the
		// prop file here on first run.
		NativeManager.init();
		NativeManager.setPassportHost(AppUtil.getAppMeta(EglsBase.gameActivity).getString("EGLS_PASSPORT_HOST", ""));
		NativeManager.setPackageName(EglsBase.packageName);
		NativeManager.setPlatformDevice(DeviceInfo.getDeviceModel());
		NativeManager.setPlatformVersion(DeviceInfo.getOsVersion());
		NativeManager.setMacAddress(CipherUtil.getDeviceKey());
		NativeManager.setAppId(EglsBase.eglsAppId);
		NativeManager.setALAppId(alipayAppId);
		NativeManager.setWeChatAppId(wxAppId);
		NativeManager.setQQAppId(qqAppId);
		NativeManager.setGoogleClientId(googleClientId);
		NativeManager.setVersion(gameVersion);
		NativeManager.setUdid(DeviceInfo.generateDeviceId());
		NativeManager.setLocale(locale);

		// The built-in default applies both when the key is missing and when it is present but
		// empty.
		sdkVersion = AppUtil.getAppMeta(EglsBase.gameActivity).getString("EGLS_USE_SDK_VERSION", "4.3.29");
		if (FormatUtil.isEmpty(sdkVersion)) {
			sdkVersion = "4.3.29";
		}
		NativeManager.setSdkVersion(sdkVersion);

		NativeManager.setPlatformIsRoot("" + DeviceInfo.isRooted());
		NativeManager.setPayAppId(EglsBase.packageName);

		// The advertising id lookup runs on the helper's executor, not the calling thread; any
		// failure sets the id to "".
		AGPHelper.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {

				try {
					AdIdHelper.getInstance(EglsBase.gameActivity);
					NativeManager.setAdid(AdIdHelper.getInstance(EglsBase.gameActivity).getAdid());
				} catch (Exception e) {
					e.printStackTrace();
					NativeManager.setAdid("");
				}

			}
		});

	}
	
	public static boolean isCnServer(){
		return serverType == Constants.ServerType.cn.ordinal();
	}
	
	public static boolean isTwServer(){
		return serverType == Constants.ServerType.tw.ordinal();
	}
	
	public static boolean isKrServer(){
		return serverType == Constants.ServerType.kr.ordinal();
	}
	
	public static boolean isJpServer(){
		return serverType == Constants.ServerType.jp.ordinal();
	}
	
	public static boolean isUsServer(){
		return serverType == Constants.ServerType.us.ordinal();
	}
	
	public static boolean isRuServer(){
		return serverType == Constants.ServerType.ru.ordinal();
	}
	
	// ru, th, vn and id servers pay in USD
	public static boolean isOtherUsdRegion(){
		// True for ru and for any ServerType whose ordinal is at or after th, so this depends on
		// the declaration order of ServerType.
		return isRuServer() || serverType >= Constants.ServerType.th.ordinal();
	}
	
	public static boolean isGovernment(){
		// The constant goes first, so a null serviceType gives false instead of throwing.
		return "GOVERNMENT".equals(serviceType);
	}
}
