package com.norlavex.platform.player;

import com.norlavex.platform.components.CipherUtil;

import java.io.Serializable;

/**
 * Serializable record of one player account, as a PLAYER row keeps it, with the role data the game
 * sets. Retry count, amount and the URLs other than pay and notify have setters but no getters here.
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
    public void setPlatform(int value) {
        platform = value;
    }

    public void setChannelCode(String code) {
        this.channelCode = code;
    }

    // when encrypt is set the value is stored encrypted
    public void setUserName(String value, boolean encrypt) {
        if (encrypt) {
            userName = CipherUtil.encrypt(value);
        } else {
            userName = value;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAmount(int value) {
        amount = value;
    }

    /**
     * The app key, app secret and session key are stored plain and have no encrypted option.
     */
    public void setAppKey(String value) {
        appKey = value;
    }

    /**
     * Encrypted the same way as the user name when encrypt is true.
     */
    public void setUserId(String value, boolean encrypt) {
        if (encrypt) {
            userId = CipherUtil.encrypt(value);
        } else {
            userId = value;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setQuantity(int value) {
        quantity = value;
    }

    public void setAppSecret(String value) {
        appSecret = value;
    }

    public void setAccessToken(String value, boolean encrypt) {
        if (encrypt) {
            accessToken = CipherUtil.encrypt(value);
        } else {
            accessToken = value;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setSessionKey(String value) {
        sessionKey = value;
    }

    /**
     * When encrypt is true, a later getOrderId() returns the encrypted form, not the raw value.
     */
    public void setOrderId(String value, boolean encrypt) {
        if (encrypt) {
            orderId = CipherUtil.encrypt(value);
        } else {
            orderId = value;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setProductId(String value) {
        productId = value;
    }

    /**
     * The signature follows the same flag rule, so it is stored as given unless encrypt is true.
     */
    public void setSignature(String value, boolean encrypt) {
        if (encrypt) {
            signature = CipherUtil.encrypt(value);
        } else {
            signature = value;
        }
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setProductName(String value) {
        productName = value;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setExtraInfo(String value) {
        extraInfo = value;
    }

    public void setExtraInfo(String value, boolean encrypt) {
        setExtraInfo(encrypt ? CipherUtil.encrypt(value) : value);
    }

    public String getProductId() {
        return productId;
    }

    public void setPayUrl(String value) {
        payUrl = value;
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

    public void setNotifyUrl(String value) {
        notifyUrl = value;
    }

    public String getSignature() {
        return signature;
    }

    public void setCallbackUrl(String value) {
        callbackUrl = value;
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
    public void setUserAccount(String value, boolean encrypt) {
        userAccount = encrypt ? CipherUtil.encrypt(value) : value;
    }

    public String getUserAccount() {
        return userAccount;
    }

    // role data set by the game, kept in memory only
    public void setServerId(String value) {
        serverId = value;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerName(String value) {
        serverName = value;
    }

    public void setRoleId(String value) {
        roleId = value;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleName(String value) {
        roleName = value;
    }

    public void setRoleLevel(int value) {
        roleLevel = value;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleBalance(int value) {
        roleBalance = value;
    }

    public void setVipLevel(int value) {
        vipLevel = value;
    }

    public int getVipLevel() {
        return vipLevel;
    }
}
