/*
 * Bridges Java to the native eglssdk library. The static initializer loads the library when the
 * class is first used, so every native method depends on that load succeeding. The native methods
 * fall into three groups: setters that configure session values, request methods that start
 * account, captcha, bind and payment operations, and getters that read values back. onHttpState is
 * the only method with a Java body. It turns states 2 and 3 into a broadcast that
 * AGPCardPayActivity listens for, and that screen then reads getPassportRequestAction,
 * getPassportResponse and getPassportMessage to interpret the outcome.
 */
package com.norlavex.platform.natives;

import android.content.Intent;

import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.ResUtil;

public class NativeManager {

    static {
        // Runs once, when the class initializes. If the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and the class fails to initialize, so none of its methods
        // can be used.
        System.loadLibrary("eglssdk");
    }

    /**
     * Payment entry points take productId, amount and cpOrderInfo as strings, so the amount is
     * passed through as text rather than as a number.
     */
    public static native void aliPay(String productId, String amount, String cpOrderInfo);

    public static native void aliPayWeb(String productId, String amount, String cpOrderInfo);

    /**
     * The argument order must match AGPCardPayActivity's call: product, amount, order info, card
     * type, card number, card password. The card type it passes is a ChannelGroup value's
     * toString().
     */
    public static native void cardPay(String productId, String amount, String cpOrderInfo, String cardType, String number, String password);

    public static native void destroy();

    public static native void gashPay(String productId, String amount, String cpOrderInfo, String currency, String localIp);

    public static native String getAccountDeviceId();

    public static native String getAccountExt();

    public static native String getAccountMail();

    public static native String getAccountMobile();

    public static native String getAccountRegisterTime();

    public static native String getClientVersionStatus();

    public static native String getIdentityNumber();

    public static native String getLoginGameName();

    public static native String getLoginPassportAccount();

    public static native String getLoginPassportAccountId();

    public static native String getLoginToken();

    public static native String getPassportHost();

    public static native int getPassportLoginAction();

    /**
     * The card payment receiver shows this text as the body of its result dialog, after it has
     * checked the request action and the response code.
     */
    public static native String getPassportMessage();

    /**
     * The card payment receiver compares this value with RequestType.card.ordinal() and shows
     * nothing when they differ.
     */
    public static native int getPassportRequestAction();

    /**
     * The card payment receiver compares this value with ResultCode.SUCCESS.ordinal() to choose
     * between the success dialog and the failure dialog.
     */
    public static native int getPassportResponse();

    public static native String getPayResult();

    public static native String getQueryPayResult();

    public static native void googlePay(String productId, String amount, String cpOrderInfo);

    public static native void init();

    public static native boolean isLogin();

    /**
     * isSandboxMode is passed as a String, not a boolean, like every other argument of this
     * method.
     */
    public static native void myCardPay(String productId, String amount, String cpOrderInfo, String productName, String otherParam, String isSandboxMode);

    public static native void oneStorePay(String productId, String amount, String cpOrderInfo);

    public static native void queryPay();

    /**
     * The argument order here is requestType, userId, token. requestChannelBind below swaps the
     * last two, so each caller must match its own signature.
     */
    public static native void requestChannelAuth(String requestType, String userId, String token);

    // 绑定登录状态
    public static native void requestChannelBind(String requestType, String token, String userId);

    // 账号登录
    public static native void requestEglsAccountLogin(String account, String password);

    // 账号查询
    public static native void requestEglsAccountQuery(String token);

    // 绑定登录状态
    public static native void requestEglsBind(String account, String password);

    // 验证码申请
    public static native void requestEglsCaptchaSend(String address, String channel, String type);

    // 验证码校验
    public static native void requestEglsCaptchaValidate(String captcha);

    public static native void requestEglsGuestLogin(String deviceId);

    // 实名认证
    public static native void requestEglsIdentityCardVerify(String name, String identityNumber);

    // 绑定邮箱
    public static native void requestEglsMailBind(String mail, String password,
                                String code, String captcha);

    // 变更绑定邮箱
    public static native void requestEglsMailRebind(String code, String captcha);

    // 邮箱注册
    public static native void requestEglsMailRegister(String mail,
                                    String password, String code);

    // 验证邮箱- 验证已绑邮箱
    public static native void requestEglsMailVerifyForBind(String mail);

    // 验证邮箱- 验证注册邮箱
    public static native void requestEglsMailVerifyForRegister(String mail);

    // 绑定手机
    public static native void requestEglsMobileBind(String mobile, String password,
                                  String code, String captcha);

    // 变更绑定手机
    public static native void requestEglsMobileRebind(String code,
                                    String captcha);

    // 手机注册
    public static native void requestEglsMobileRegister(String mobile,
                                      String password, String code);

    // 验证手机- 验证已绑手机
    public static native void requestEglsMobileVerifyForBind(String mobile);

    // 验证手机- 验证注册手机
    public static native void requestEglsMobileVerifyForRegister(String mobile);

    // 修改密码
    public static native void requestEglsPasswordModify(String oldPassword,
                                     String newPassword);

    // 重设密码
    public static native void requestEglsPasswordReset(String account,
                                     String code);

    // 注册账号
    public static native void requestEglsRegister(String account, String password);

    // 获取平台信息
    public static native void requestEglsSdkProfile(String serverType);

    // 错误响应：状态 2、3 时广播给支付界面
    public static void onHttpState(int code) {
        // Every state is logged, but only 2 and 3 reach the broadcast. Any other code ends here
        // with no effect on any screen.
        DebugLog.log("NativeManager -> onHttpState():state = " + code);
        if (code == 2 || code == 3) {
            // The action string must match the IntentFilter that AGPCardPayActivity registers, or
            // its receiver never hears these states.
            Intent intent = new Intent("com.norlavex.platform.RECEIVER");
            // The receiver reads this extra with a default of 0. State 2 makes it dismiss its
            // progress and show a toast; state 3 makes it query getPassportRequestAction and
            // getPassportResponse.
            intent.putExtra("stateCode", code);
            // EglsBase.gameActivity must already be set when this runs; if it is null, this line
            // throws NullPointerException.
            EglsBase.gameActivity.sendBroadcast(intent);
            // The tip string id is resolved by name through ResUtil against the game activity, not
            // against the payment screen.
            AGPDebugUtil.printInfo(EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity, "egls_agp_sys_tip_42")));
        }
    }

    public static native int run();

    /**
     * Every setter from here on takes its value as a String, including numeric-looking ones such
     * as level, vipLevel and wifi.
     */
    public static native void setADFrom(String adFrom);

    public static native void setALAppId(String alAppId);

    public static native void setAdid(String adid);

    public static native void setAppId(String appId);

    public static native void setChannel(String subGameName);

    public static native void setGame(String game);

    public static native void setGoogleClientId(String googleClientId);

    public static native void setLevel(String level);

    // 语言区域ID
    public static native void setLocale(String locale);

    public static native void setMacAddress(String macAddress);

    public static native void setPackageName(String packageName);

    public static native void setPassportHost(String host);

    public static native void setPayAppId(String payAppId);

    // 其他参数
    public static native void setPayExtra(String payExtra);

    public static native void setPlatformDevice(String platformDevice);

    public static native void setPlatformIsRoot(String platformIsRoot);

    public static native void setPlatformVersion(String platformVersion);

    public static native void setQQAppId(String qqAppId);

    public static native void setRoleId(String roleId);

    public static native void setSdkVersion(String sdkVersion);

    /**
     * Both flags are passed as strings rather than booleans.
     */
    public static native void setShowLog(String show, String autoAGM);

    public static native void setSubgame(String subgame);

    public static native void setUdid(String udid);

    public static native void setUid(String uid);

    public static native void setVersion(String version);

    public static native void setVipLevel(String vipLevel);

    public static native void setWeChatAppId(String weChatAppId);

    public static native void setWifi(String wifi);

}
