package com.norlavex.platform.player;

import com.norlavex.platform.components.CipherUtil;

import java.io.Serializable;

/**
 * Serializable record of one player account, as a PLAYER row keeps it, with the role data the game
 * sets. Mobile and mail are the bound ones (extra_1, extra_2), the nickname is extra_3. Nothing sets
 * or reads the user id, signature, platform, amount, quantity, retry count or URL fields.
 */
public class PayInfo implements Serializable {
    private String channelUid;
    private String accountType;
    private String eglsAccount;
    private String userId;
    private String userPassword;
    private String loginType;
    private String eglsUid;
    private String eglsToken;
    private String channelToken;
    private String mobile;
    private String signature;
    private String mail;
    private String nickname;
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

    public String getChannelUid() {
        return channelUid;
    }

    /**
     * This and the other plain setters store values as given, with no checks or copying.
     */
    public void setPlatform(int value) {
        platform = value;
    }

    public void setChannelUid(String uid) {
        this.channelUid = uid;
    }

    // when encrypt is set the value is stored encrypted
    public void setEglsAccount(String value, boolean encrypt) {
        if (encrypt) {
            eglsAccount = CipherUtil.encrypt(value);
        } else {
            eglsAccount = value;
        }
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAmount(int value) {
        amount = value;
    }

    /**
     * The account type, login type and egls uid are stored plain and have no encrypted option.
     */
    public void setAccountType(String value) {
        accountType = value;
    }

    /**
     * Encrypted the same way as the egls account when encrypt is true.
     */
    public void setUserId(String value, boolean encrypt) {
        if (encrypt) {
            userId = CipherUtil.encrypt(value);
        } else {
            userId = value;
        }
    }

    public String getEglsAccount() {
        return eglsAccount;
    }

    public void setQuantity(int value) {
        quantity = value;
    }

    public void setLoginType(String value) {
        loginType = value;
    }

    public void setUserPassword(String value, boolean encrypt) {
        if (encrypt) {
            userPassword = CipherUtil.encrypt(value);
        } else {
            userPassword = value;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setEglsUid(String value) {
        eglsUid = value;
    }

    /**
     * When encrypt is true, a later getMobile() returns the encrypted form, not the raw value.
     */
    public void setMobile(String value, boolean encrypt) {
        if (encrypt) {
            mobile = CipherUtil.encrypt(value);
        } else {
            mobile = value;
        }
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setEglsToken(String value) {
        eglsToken = value;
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

    public String getLoginType() {
        return loginType;
    }

    public void setChannelToken(String value) {
        channelToken = value;
    }

    public String getEglsUid() {
        return eglsUid;
    }

    public void setMail(String value) {
        mail = value;
    }

    public void setMail(String value, boolean encrypt) {
        setMail(encrypt ? CipherUtil.encrypt(value) : value);
    }

    public String getEglsToken() {
        return eglsToken;
    }

    public void setNickname(String value) {
        nickname = value;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setReturnUrl(String url) {
        returnUrl = url;
    }

    public String getMobile() {
        return mobile;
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

    public String getMail() {
        return mail;
    }

    public String getNickname() {
        return nickname;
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

    // the typed login name (PLAYER.user_account); the password is userPassword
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
