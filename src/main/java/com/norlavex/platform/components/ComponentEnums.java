package com.norlavex.platform.components;

/**
 * Groups the enums and amount tiers shared by the platform components. The class holds no state of
 * its own.
 */
public class ComponentEnums {

	/** 请求的类型 */
	public static enum RequestType {

		/**
		 * Placeholder at ordinal 0, so requestPolicy and every real request type start from
		 * ordinal 1.
		 */
		none,

		/** 获得协议 */
		requestPolicy,

		/** 账户注册 */
		registerAccount,

		/** 发送手机验证码(注册) */
		sendMobileRegisterAuthCode,

		/** 手机注册 */
		registerMobile,

		/** 发送邮箱验证码(注册) */
		sendMailRegisterAuthCode,

		/** 邮箱注册 */
		registerMail,

		/** 帐号密码登录 */
		login,
		
		/** 快速登录 */
		loginQuick,

		/** Google登录 */
		loginThirdGoogle,

		/** Facebook登录 */
		loginThirdFacebook,

		/** 微信登录 */
		loginThirdWeChat,
		
		/** QQ登录 */
		loginThirdQQ,
		
		/** 快速登录帐号绑定 */
		bindLoginQuick,

		/** 绑定Google */
		bindThirdGoogle,

		/** 绑定Facebook */
		bindThirdFacebook,

		/** 绑定WeChat */
		bindThirdWeChat,
		
		/** 绑定QQ */
		bindThirdQQ,

		/** 发送邮箱验证码 */
		sendMailAuthCode,

		/** 邮箱绑定 */
		bindMail,

		/** 邮箱重绑定 */
		mailRebind,

		/** 发送手机验证码 */
		sendMobileAuthCode,

		/** 手机绑定 */
		bindMobile,

		/** 手机重绑定 */
		mobileRebind,

		/** 邮箱密码重设 */
		resetPasswordMail,

		/** 修改密码 */
		changePassword,

		/** 查询帐号信息 */
		queryAccount,

		/** 查询支付信息 */
		queryPay,

		/** 支付宝客户端支付 */
		ali,
		
		/** 支付宝web支付 */
		aliWeb,

		/** 卡支付 */
		card,

		/** Apple支付 */
		applePay,

		/** Google支付 */
		google,
		
		/** MyCard支付*/
		myCard,
		
		/** OneStore支付 */
		oneStore,

		/** Gash支付 */
		gash,
		
		/**实名认证*/
		realNameAuthentication,
		
		/**请求绑定手机验证码*/
		captchaSendForMobileBind,
		
		/**请求绑定邮箱验证码*/
		captchaSendForMailBind,
		
		/**请求重绑定手机验证码*/
		captchaSendForMobileRebind,
		
		/**请求重绑定邮箱验证码*/
		captchaSendForMailRebind,
		
		/**请求设置密码邮箱验证码*/
		captchaSendForPasswordReset,
		
		/**验证码校验*/
		captchaValidate
	}

	/** 请求操作类型 */
	public static enum ActionType {
		/**
		 * Placeholder at ordinal 0. Each flow below is followed by its outcome constants.
		 */
		none,
		/** 注册 */
		Register,
		/** 手机注册 */
		RegisterMobile,
		/**
		 * Outcome constants follow their flow in the order Success, Cancel, Failed. Most flows
		 * below keep that order.
		 */
		RegisterMobileSuccess,
		RegisterMobileCancel,
		RegisterMobileFailed,
		/** 邮箱注册 */
		RegisterEmail,
		RegisterEmailSuccess,
		RegisterEmailCancel,
		RegisterEmailFailed,
		/** 选择已存在的帐号列表 */
		SelectExistAccount,
		/**
		 * This flow has Add in place of Failed.
		 */
		SelectExistAccountSuccess,
		SelectExistAccountCancel,
		SelectExistAccountAdd,
		/** 切换帐号 */
		SwitchAccount,
		/** 绑定认证 */
		BindAuth,
		BindAuthEmail,
		BindAuthEmailSuccess,
		BindAuthEmailCancel,
		BindAuthEmailFailed,
		BindAuthMobile,
		BindAuthMobileSuccess,
		BindAuthMobileCancel,
		BindAuthMobileFailed,
		
		/** 绑定 */
		Bind,
		BindMobile,
		BindMobileSuccess,
		BindMobileCancel,
		BindMobileFailed,
		BindEmail,
		BindEmailSuccess,
		BindEmailCancel,
		BindEmailFailed,
		/** 重新绑定 */
		ReBind,
		ReBindMobile,
		ReBindMobileSuccess,
		ReBindMobileCancel,
		ReBindMobileFailed,
		ReBindEmail,
		ReBindEmailSuccess,
		ReBindEmailCancel,
		ReBindEmailFailed,
		/** 绑定微信 */
		BindWeChat,
		BindWeChatSuccess,
		BindWeChatCancel,
		BindWeChatFailed,
		/** 绑定google */
		BindGoogle,
		BindGoogleSuccess,
		BindGoogleCancel,
		BindGoogleFailed,
		/** 绑定facebook */
		BindFacebook,
		BindFacebookSuccess,
		BindFacebookCancel,
		BindFacebookFailed,
		/** 修改 */
		Modify,
		/** 修改密码 */
		ModifyPassword,
		ModifyPasswordSuccess,
		ModifyPasswordCancel,
		ModifyPasswordFailed,
		/**
		 * Security has only a Cancel outcome, with no Success or Failed.
		 */
		Security,
		SecurityCancel,
		/** 实名认证 */
		realNameAuthentication,
		realNameAuthenticationSuccess,
		realNameAuthenticationCancel,
		realNameAuthenticationFailed,
		
		/** 支付 */
		Pay,
		/**
		 * Pay flows use Finish for the completed outcome instead of Success. The order is still
		 * Finish, Cancel, Failed.
		 */
		AliPay,
		AliPayFinish,
		AliPayCancel,
		AliPayFailed,
		AliPayWeb,
		AliPayWebFinish,
		AliPayWebCancel,
		AliPayWebFailed,
		MobilePay,
		MobilePayFinish,
		MobilePayCancel,
		MobilePayFailed,
		UnicomPay,
		UnicomPayFinish,
		UnicomPayCancel,
		UnicomPayFailed,
		TelecomPay,
		TelecomPayFinish,
		TelecomPayCancel,
		TelecomPayFailed,
		JCardPay,
		JCardPayFinish,
		JCardPayCancel,
		JCardPayFailed,
		GooglePlayPay,
		GooglePlayPayFinish,
		GooglePlayPayCancel,
		GooglePlayPayFailed,
		MycardPay,
		MycardPayFinish,
		MycardPayCancel,
		MycardPayFailed,
		OneStorePay,
		OneStorePayFinish,
		OneStorePayCancel,
		OneStorePayFailed,
		GashPay,
		GashPayFinish,
		GashPayCancel,
		GashPayFailed,
	}
	
	/**登录渠道*/
	public static enum LoginChannel {
		/**快速登录*/
		Quick,
		/**EGLS账号登录*/
		EGLS,
		/**Google登录*/
		GooglePlus,
		/**Facebook登录*/
		Facebook,
		/**WeChat登录*/
		WeChat,
		/**QQ登录*/
		QQ
	}
	
	/**返回错误码*/
	public static enum ResultCode {
		/**成功*/
		SUCCESS,
		/**失败*/
		FAIL,
		/**认证失败*/
		AUTHENTICATION_FAIL,
		/**登录失败*/
		LOGIN_FAIL,
		/**注册失败*/
		REGISTER_FAIL,
		/**游戏不合法*/
		GAME_INVALID,
		/**账号不存在*/
		ACCOUNT_NONEXISTENT,
		/**账号错误*/
		ACCOUNT_ILLEGAL,
		/**密码错误*/
		PASSWORD_ILLEGAL,
		/**账号被锁*/
		ACCOUNT_LOCK,
		/**机器被锁*/
		MAC_LOCK,
		/**激活码错误*/
		ACTIVATION_CODE_WRONG,
		/**账号已激活*/
		ACTIVATION_ACCOUNT_ACTIVATED,
		/**激活码无效*/
		ACTIVATION_CODE_INVALID,
		/**激活失败*/
		ACTIVATION_FAIL,
		/**密码回收被禁止*/
		PASSWORD_RETRIEVE_FORBIDDEN,
		/**密码回收被冻结*/
		PASSWORD_RETRIEVE_FORZEN,
		/**账号重复*/
		ACCOUNT_REPEAT,
		/**账号已绑定*/
		ACCOUNT_BOUND,
		/**机器信息缺失*/
		MAC_MISS,
		/**机器未绑定*/
		MAC_UNBOUND,
		/**绑定的机器帐号缺失*/
		BIND_MACACCOUNT_MISS,
		/**绑定的账号缺失*/
		BIND_ACCOUNT_MISS,
		/**绑定认证失败*/
		BIND_AUTHENTICATION_FAIL,
		/**绑定渠道错误*/
		BIND_CHANNEL_WRONG,
		/**绑定ID已使用*/
		BIND_UID_USED,
		/**绑定账号已使用*/
		BIND_ACCOUNT_USED,
		/**密码修改被禁止*/
		PASSWORD_CHANGE_FORBIDDEN,
		/**Kakao注销超过7天*/
		KAKAO_UNREGISTER_PASS_7DAY,
		/**
		 * This is ordinal 29, counting SUCCESS as 0. That puts RESERVED_33 at 33 and RESERVED_34
		 * at 34, matching their names. Inserting, removing or reordering any entry above them
		 * breaks that match.
		 */
		KAKAO_UNREGISTER_IN_7DAY,
		/**认证码错误*/
		AUTH_CODE_WRONG,
		/**公測註冊失敗*/
		BETA_REGISTER_FAIL,
		/**綁定重複*/
		BIND_REPEAT,
		/**预留33*/
		RESERVED_33,
		/**预留34*/
		RESERVED_34,
		/**行动电话错误*/
		MOBILE_ILLEGAL,
		/**行动电话未绑定*/
		MOBILE_UNBOUND,
		/**行动电话已使用*/
		MOBILE_BIND_REPEAT,
		/**邮箱未绑定*/
		MAIL_UNBOUND,
		/**Token错误*/
		TOKEN_FAIL,
		/**
		 * This is ordinal 40, counting SUCCESS as 0, and it has no description.
		 */
		AUTH_CODE_FORBIDDEN,
		/**邮箱已使用*/
		MAIL_BOUND,
		/**手机已使用*/
		MOBILE_BOUND,
		/**密码不正确*/
		PASSWORD_WRONG,
		/**密码跟原来的一样*/
		PASSWORD_SAME,
		/**邮箱不正确*/
		MAIL_WRONG,
		/**手机号不正确*/
		MOBILE_WRONG,
		/**平台维护中*/
		PLATFORM_MAINTENANCE,
		/**渠道错误*/
		CHANNEL_WRONG,
		/**用户名不合法*/
		USERNAME_INVALID,
		/**身份号码无效*/
		IDENTITY_NUMBER_INVALID
	}
	
	/**渠道分组*/
	public static enum ChannelGroup {
		m,
		u,
		t,
		j
	}
	
	/**当前币种*/
	public static enum Currency {
		/**
		 * Placeholder at ordinal 0, so CNY is ordinal 1.
		 */
		NONE,
		/**人民币*/
		CNY,
		/**台币*/
		TWD,
		/**韩国元*/
		KRW,
		/**日元*/
		JPY,
		/**美元*/
		USD
	}
	
	/**金额档位*/
	public static final int [] mobileAmounts = {20, 30, 50, 100, 300, 500};
	/**
	 * Each tier list is in ascending order. The lists differ in length: telecom has four tiers,
	 * and jcard has seven, starting at 1.
	 */
	public static final int [] unicomAmounts = {10, 20, 30, 50, 100, 300};
	public static final int [] telecomAmounts = {20, 30, 50, 100};
	public static final int [] jcardAmounts = {1, 10, 30, 50, 100, 300, 500};
	
}
