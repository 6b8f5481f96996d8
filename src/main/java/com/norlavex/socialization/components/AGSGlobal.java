/*
 * Holds shared constants: the property key that turns on log output, a submit-state enum, and
 * integer result and type codes for provider initialisation and sharing. Init result codes are
 * grouped per provider, and every group reuses the same small numbers starting at 0 for success. A
 * code therefore means something only together with the provider that reported it.
 */
package com.norlavex.socialization.components;

public class AGSGlobal
{
	
	//===========================================
	//	Constants
	//===========================================
	public static final String						SDK_PROP_NAME_LOG_PRINT				= "OpenGodModeForGoodGuy";								// 開啟Log輸出的屬性名稱
	
	//===========================================
	//	Enumerations
	//===========================================
	public static enum AGSOperationCode
	{
		None, SubmitStart, SubmitAgain, SubmitSuccess, SubmitCancel, SubmitFailed,
	}
	
	//===========================================
	//	初始化結果 Enumerations
	//===========================================
	public final static int							AGS_RESULT_INIT_FACEBOOK_SUCCESS					= 0;
	// Facebook初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_FACEBOOK_WITHOUT_APPID				= 1;
	/**
	 * Missing secret; this shares value 2 with every other provider's second failure code, so
	 * compare codes only within the Facebook group.
	 */
	public final static int							AGS_RESULT_INIT_FACEBOOK_WITHOUT_SECRET				= 2;
	// 當前平台不支援Facebook需要的App
	public final static int							AGS_RESULT_INIT_FACEBOOK_WITHOUT_APP				= 3;
	
	/**
	 * Equal to AGS_RESULT_INIT_FACEBOOK_SUCCESS and the other success codes; all groups use 0 for
	 * success.
	 */
	public final static int							AGS_RESULT_INIT_GOOOGLE_SIGNIN_SUCCESS				= 0;
	// GoogleSignIn初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_GOOOGLE_SIGNIN_WITHOUT_CLIENT_ID	= 1;
	/**
	 * Missing secret for Google Sign-In.
	 */
	public final static int							AGS_RESULT_INIT_GOOOGLE_SIGNIN_WITHOUT_SECRET		= 2;
	// 當前平台不支援GoogleSignIn需要的App
	public final static int							AGS_RESULT_INIT_GOOOGLE_SIGNIN_WITHOUT_SERVICES		= 3;
	
	/**
	 * Google Games group: 0 success, 1 no app id, 2 no secret, 3 required app not supported.
	 */
	public final static int							AGS_RESULT_INIT_GOOOGLE_GAMES_SUCCESS				= 0;
	// GoogleGames初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_GOOOGLE_GAMES_WITHOUT_APPID			= 1;
	public final static int							AGS_RESULT_INIT_GOOOGLE_GAMES_WITHOUT_SECRET		= 2;
	// 當前平台不支援GoogleGames需要的App
	public final static int							AGS_RESULT_INIT_GOOOGLE_GAMES_WITHOUT_APP			= 3;
	
	/**
	 * QQ group follows the same 0 to 3 layout as the social login providers above.
	 */
	public final static int							AGS_RESULT_INIT_QQ_SUCCESS							= 0;
	// QQ初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_QQ_WITHOUT_APPID					= 1;
	public final static int							AGS_RESULT_INIT_QQ_WITHOUT_SECRET					= 2;
	// 當前平台不支援QQ需要的App
	public final static int							AGS_RESULT_INIT_QQ_WITHOUT_APP						= 3;
	
	/**
	 * WeChat group, same 0 to 3 layout; AGS_TYPE_SHARE_WECHAT below belongs to a separate
	 * numbering for share targets.
	 */
	public final static int							AGS_RESULT_INIT_WECHAT_SUCCESS						= 0;
	// WeChat初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_WECHAT_WITHOUT_APPID				= 1;
	public final static int							AGS_RESULT_INIT_WECHAT_WITHOUT_SECRET				= 2;
	// 當前平台不支援WeChat需要的App
	public final static int							AGS_RESULT_INIT_WECHAT_WITHOUT_APP					= 3;
	
	/**
	 * Weibo keys on an app key rather than an app id in its code 1.
	 */
	public final static int							AGS_RESULT_INIT_WEIBO_SUCCESS						= 0;
	// WeiBo初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_WEIBO_WITHOUT_APPKEY				= 1;
	public final static int							AGS_RESULT_INIT_WEIBO_WITHOUT_SECRET				= 2;
	// 當前平台不支援WeiBo需要的App
	public final static int							AGS_RESULT_INIT_WEIBO_WITHOUT_APP					= 3;
	
	/**
	 * LINE group, same 0 to 3 layout.
	 */
	public final static int							AGS_RESULT_INIT_LINE_SUCCESS						= 0;
	// Line初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_LINE_WITHOUT_APPID					= 1;
	public final static int							AGS_RESULT_INIT_LINE_WITHOUT_SECRET					= 2;
	// 當前平台不支援Line需要的App
	public final static int							AGS_RESULT_INIT_LINE_WITHOUT_APP					= 3;
	
	/**
	 * Twitter, like Weibo, reports a missing app key as code 1.
	 */
	public final static int							AGS_RESULT_INIT_TWITTER_SUCCESS						= 0;
	// Twitter初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_TWITTER_WITHOUT_APPKEY				= 1;
	public final static int							AGS_RESULT_INIT_TWITTER_WITHOUT_SECRET				= 2;
	// 當前平台不支援Twitter需要的App
	public final static int							AGS_RESULT_INIT_TWITTER_WITHOUT_APP					= 3;
	
	/**
	 * Naver's layout differs from the groups above: 1 and 2 cover login client id and secret, 3 a
	 * missing Cafe id, and the unsupported-app case moves to 4.
	 */
	public final static int							AGS_RESULT_INIT_NAVER_SUCCESS						= 0;
	// Naver Login 初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_NAVER_WITHOUT_LOGIN_CLIENT_ID		= 1;
	public final static int							AGS_RESULT_INIT_NAVER_WITHOUT_LOGIN_CLIENT_SECRET	= 2;
	// Naver Cafe 初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_NAVER_WITHOUT_CAFE_ID				= 3;
	// 當前平台不支援Naver需要的App
	public final static int							AGS_RESULT_INIT_NAVER_WITHOUT_APP					= 4;
	
	/**
	 * Payment groups from here on use a 0 to 4 layout: 1 missing parameter, 2 switch not enabled,
	 * 3 app not supported, 4 missing asynchronous notify URL.
	 */
	public final static int							AGS_RESULT_INIT_GASH_SUCCESS						= 0;
	// Gash初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_GASH_WITHOUT_PARAM					= 1;
	// Gash初始化所需參數開關未開啟
	public final static int							AGS_RESULT_INIT_GASH_WITHOUT_ABLE					= 2;
	// 當前平台不支援Gash需要的App
	public final static int							AGS_RESULT_INIT_GASHWITHOUT_APP						= 3;
	// Gash初始化非同步網址未填寫
	public final static int							AGS_RESULT_INIT_GASH_WITHOUT_NOTIFY_URL				= 4;
	
	/**
	 * AliPayHelper.checkState reports only 0 and 1 from this group, with 1 meaning alipay_app_id
	 * is missing or empty.
	 */
	public final static int							AGS_RESULT_INIT_ALIPAY_SUCCESS						= 0;
	// Alipay初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_ALIPAY_WITHOUT_APPID				= 1;
	// Alipay初始化所需參數開關未開啟
	public final static int							AGS_RESULT_INIT_ALIPAY_WITHOUT_ABLE					= 2;
	// 當前平台不支援Alipay需要的App
	public final static int							AGS_RESULT_INIT_ALIPAY_WITHOUT_APP					= 3;
	// Alipay初始化非同步網址未填寫
	public final static int							AGS_RESULT_INIT_ALIPAY_WITHOUT_NOTIFY_URL				= 4;
	
	/**
	 * MyCard group, same 0 to 4 payment layout.
	 */
	public final static int							AGS_RESULT_INIT_MYCARD_SUCCESS						= 0;
	// MyCard初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_MYCARD_WITHOUT_PARAM				= 1;
	// MyCard初始化所需參數開關未開啟
	public final static int							AGS_RESULT_INIT_MYCARD_WITHOUT_ABLE					= 2;
	// 當前平台不支援MyCard需要的App
	public final static int							AGS_RESULT_INIT_MYCARD_WITHOUT_APP					= 3;
	// MyCard初始化非同步網址未填寫
	public final static int							AGS_RESULT_INIT_MYCARD_WITHOUT_NOTIFY_URL				= 4;
	
	/**
	 * Google Play group, same 0 to 4 payment layout.
	 */
	public final static int							AGS_RESULT_INIT_GOOGLE_PLAY_SUCCESS					= 0;
	// GooglePlay初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM			= 1;
	// GooglePlay初始化所需參數開關未開啟
	public final static int							AGS_RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE			= 2;
	// 當前平台不支援GooglePlay需要的App
	public final static int							AGS_RESULT_INIT_GOOGLE_PLAY_WITHOUT_APP				= 3;
	// GooglePlay初始化非同步網址未填寫
	public final static int							AGS_RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL		= 4;
	
	/**
	 * OneStore group, same 0 to 4 payment layout.
	 */
	public final static int							AGS_RESULT_INIT_ONESTORE_SUCCESS					= 0;
	// OneStore初始化所需參數未填寫
	public final static int							AGS_RESULT_INIT_ONESTORE_WITHOUT_PARAM				= 1;
	// OneStore初始化所需參數開關未開啟
	public final static int							AGS_RESULT_INIT_ONESTORE_WITHOUT_ABLE				= 2;
	// 當前平台不支援ONESTORE需要的App
	public final static int							AGS_RESULT_INIT_ONESTORE_WITHOUT_APP				= 3;
	// OneStore初始化非同步網址未填寫
	public final static int							AGS_RESULT_INIT_ONESTORE_WITHOUT_NOTIFY_URL			= 4;
	
	//===========================================
	//	第三方分享 Enumerations
	//===========================================
	public final static int							AGS_TYPE_SHARE_WECHAT								= 1;
	/**
	 * Share target types run from 1 to 7 with one value per provider, WeChat taking 1 just before
	 * this one; they form a numbering separate from the init result codes.
	 */
	public final static int							AGS_TYPE_SHARE_WEIBO								= 2;
	public final static int							AGS_TYPE_SHARE_FACEBOOK								= 3;
	public final static int							AGS_TYPE_SHARE_LINE									= 4;
	public final static int							AGS_TYPE_SHARE_TWITTER								= 5;
	public final static int							AGS_TYPE_SHARE_NAVER								= 6;
	public final static int							AGS_TYPE_SHARE_QQ									= 7;
	
	/**
	 * Result codes for a share attempt: 0 success, 1 cancelled, 2 error.
	 */
	public final static int							AGS_RESULT_SHARE_SUCCESS							= 0;
	public final static int							AGS_RESULT_SHARE_CANCEL								= 1;
	public final static int							AGS_RESULT_SHARE_ERROR								= 2;
	
}
