package com.norlavex.platform.player;

import com.norlavex.platform.components.CipherUtil;

import java.io.Serializable;

/**
 * Serializable holder for one payment request. Retry count, amount and the URLs other than pay and
 * notify have setters but no getters here.
 */
public class PayInfo implements Serializable {
    private String channelCode;
    private String appKey;
    private String userName;
    private String userId;
    private String accessToken;
    private String appSecret;
    private String sessionKey;
    private String productId;
    private String productName;
    private String orderId;
    private String signature;
    private String extraInfo;
    private String payUrl;
    private String returnUrl;
    private String notifyUrl;
    private String callbackUrl;
    private String userAccount;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;

    private int platform;
    private int amount;
    private int quantity;
    private int retryCount = 0;
    private int roleLevel;
    private int roleBalance;
    private int vipLevel;

    public String getChannelCode() {
        return channelCode;
    }

    /**
     * This and the other plain setters store values as given, with no checks or copying.
     */
    public void setPlatform(int i) {
        platform = i;
    }

    public void setChannelCode(String code) {
        this.channelCode = code;
    }

    // when z is set the value is stored encrypted
    public void setUserName(String str, boolean z) {
        if (z) {
            userName = CipherUtil.encrypt(str);
        } else {
            userName = str;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAmount(int i) {
        amount = i;
    }

    /**
     * The app key, app secret and session key are stored plain and have no encrypted option.
     */
    public void setAppKey(String str) {
        appKey = str;
    }

    /**
     * Encrypted the same way as the user name when z is true.
     */
    public void setUserId(String str, boolean z) {
        if (z) {
            userId = CipherUtil.encrypt(str);
        } else {
            userId = str;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setQuantity(int i) {
        quantity = i;
    }

    public void setAppSecret(String str) {
        appSecret = str;
    }

    public void setAccessToken(String str, boolean z) {
        if (z) {
            accessToken = CipherUtil.encrypt(str);
        } else {
            accessToken = str;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setSessionKey(String str) {
        sessionKey = str;
    }

    /**
     * When z is true, a later getOrderId() returns the encrypted form, not the raw order ID.
     */
    public void setOrderId(String str, boolean z) {
        if (z) {
            orderId = CipherUtil.encrypt(str);
        } else {
            orderId = str;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setProductId(String str) {
        productId = str;
    }

    /**
     * The signature follows the same flag rule, so it is stored as given unless z is true.
     */
    public void setSignature(String str, boolean z) {
        if (z) {
            signature = CipherUtil.encrypt(str);
        } else {
            signature = str;
        }
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setProductName(String str) {
        productName = str;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setExtraInfo(String str) {
        extraInfo = str;
    }

    public void setExtraInfo(String str, boolean z) {
        setExtraInfo(z ? CipherUtil.encrypt(str) : str);
    }

    public String getProductId() {
        return productId;
    }

    public void setPayUrl(String str) {
        payUrl = str;
    }

    public String getProductName() {
        return productName;
    }

    public void setReturnUrl(String url) {
        returnUrl = url;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setNotifyUrl(String str) {
        notifyUrl = str;
    }

    public String getSignature() {
        return signature;
    }

    public void setCallbackUrl(String str) {
        callbackUrl = str;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public int getPlatform() {
        return platform;
    }

    public int getQuantity() {
        return quantity;
    }

    // the typed login name (PLAYER.user_account); the password is the access token
    public void setUserAccount(String str, boolean z) {
        userAccount = z ? CipherUtil.encrypt(str) : str;
    }

    public String getUserAccount() {
        return userAccount;
    }

    // role data set by the game, kept in memory only
    public void setServerId(String str) {
        serverId = str;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerName(String str) {
        serverName = str;
    }

    public void setRoleId(String str) {
        roleId = str;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleName(String str) {
        roleName = str;
    }

    public void setRoleLevel(int i) {
        roleLevel = i;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleBalance(int i) {
        roleBalance = i;
    }

    public void setVipLevel(int i) {
        vipLevel = i;
    }

    public int getVipLevel() {
        return vipLevel;
    }
}
