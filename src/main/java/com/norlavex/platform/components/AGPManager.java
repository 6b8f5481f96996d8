package com.norlavex.platform.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.norlavex.platform.account.AGPGuestBindActivity;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.account.AGPLoggedinActivity;
import com.norlavex.platform.appsflyer.AppsFlyerHelper;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.igaw.IgawHelper;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPExitProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.interfaces.AGPRegisterProcessListenter;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.usercenter.AGPUserCenterActivity;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookUser;
import com.norlavex.socialization.interfaces.OnAGSResponseCallback;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.naver.NaverHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnDialogCallback;
import com.norlavex.support.utils.DialogUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;

import java.io.File;

/**
 * An interface for the mobile games.
 *
 */
public class AGPManager {
    /**
     * This timer debounces guarded actions. For 1500 ms after start() the guarded calls are
     * ignored; ticks land about every 1000 ms.
     */
    private static OperationIntervalTimer operationIntervalTimer = new OperationIntervalTimer(1500, 1000);
    /**
     * The flag is cleared by the guarded call that starts the timer and set again when the timer
     * finishes; it is read from the caller's thread, with no synchronization.
     */
    private static boolean isCanOperate = true;

    /**
     * Define operation intervals for some functions
     */
    private static class OperationIntervalTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public OperationIntervalTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Guarded actions are enabled again only when the countdown ends.
            isCanOperate = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isCanOperate = false;
        }

    }

    /**
     * Add an extra support package.
     *
     * @param name The package name.
     */
    public static void addFlavorsBasePackage(String name) {
        AGPHelper.getInstance().setFlavorsBasePackage(name);
    }

    /**
     * Add necessary permissions.
     *
     * @param permission The permission name.
     */
    public static void addNecessaryPermission(String permission) {
        // WRITE_EXTERNAL_STORAGE and SYSTEM_ALERT_WINDOW are never added to the list, even when a
        // caller passes them. Empty or null names are ignored too.
        if (!TextUtils.isEmpty(permission)) {
            if (!Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if (!Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                    AGPHelper.getInstance().getPermissionList().add(permission);
                }
            }
        }
    }

    /**
     * Add a permission description.
     *
     * @param content The permission description.
     */
    public static void addPermissionContent(String content) {
        AGPHelper.getInstance().setPermissionContent(content);
    }

    private static void doShare(Bundle data) {
        // The work runs on a new background thread, so openShare is called off the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String title = data.getString("contentTitle", "");
                String text = data.getString("contentText", "");
                // Without contentImage the share goes on with no image.
                String imageUrl = data.getString("contentImage", null);
                String url = data.getString("contentUrl", null);
                if (imageUrl != null && !new File(imageUrl).isFile()) {
                    // A value that is not an existing file is treated as a drawable name and
                    // resolved to a file path.
                    imageUrl = FileUtil.getDrawableFilePath(EglsBase.gameActivity, imageUrl);
                }
                // The debounce check runs on the worker thread, so two share calls made close
                // together can both pass before either clears the flag.
                if (isCanOperate) {
                    operationIntervalTimer.start();
                    isCanOperate = false;
                    // Sharing opens only when channel share is open. setOpenChannelShare
                    // opens or closes it.
                    if (AGPHelper.getInstance().isChannelShareOpen()) {
                        AGSManager.openShare(EglsBase.gameActivity, title, text, imageUrl, url);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Exit and recycle resources.
     *
     * @param listener The exit listener.
     */
    public static void eglsExit(final AGPExitProcessListener listener) {
        String okText = EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity, "egls_support_dialog_text_1"));
        String cancelText = EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity, "egls_support_dialog_text_2"));
        String tipText = EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity, "egls_support_dialog_text_3"));
        String messageText = EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity, "egls_agp_sys_tip_67"));
        DialogUtil.showDialog(EglsBase.gameActivity, okText, messageText, cancelText, new OnDialogCallback() {
            @Override
            public void dialogCallBack(DialogInterface dialog, int which) {
                dialog.dismiss();
                // When no listener is given, the dialog still closes, but nothing else happens and
                // session tracking is not protected.
                if (listener != null) {
                    // Session tracking is protected before the exit is reported, so this step runs
                    // before the game tears down.
                    AGPHelper.getInstance().getIgawHelper().protectSessionTracking(EglsBase.gameActivity);
                    listener.onExitProcess(true);
                }
            }
        }, tipText, new OnDialogCallback() {
            @Override
            public void dialogCallBack(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onExitProcess(false);
                }
            }
        });
    }

    /**
     * Log in platform.
     *
     * @param isAutoLogin true  Automatically logs in.
     *                    false  Manually login.
     * @param listener    The login listener.
     */
    public static void eglsLogin(boolean isAutoLogin, AGPLoginProcessListener listener) {
        AGPDebugUtil.printInfo("AGPManager -> eglsLogin()");
        // A login request made while the debounce timer is running is dropped without calling the
        // listener. A null listener is dropped as well.
        if (isCanOperate) {
            operationIntervalTimer.start();
            isCanOperate = false;
            if (listener != null) {
                AGPHelper.getInstance().setLoginListener(listener);
                AgpDatabaseManager databaseManager = new AgpDatabaseManager(EglsBase.gameActivity);
                Intent intent = null;
                // Whether LAST holds any account decides the screen: the index screen when it is
                // empty, the logged-in screen otherwise. Only that screen receives the auto-login
                // flag.
                if (! databaseManager.isLastHaveData()) {
                    intent = new Intent(EglsBase.gameActivity, AGPIndexActivity.class);
                } else {
                    intent = new Intent(EglsBase.gameActivity, AGPLoggedinActivity.class);
                    intent.putExtra("isEglsAutoLogin", isAutoLogin);
                }
                // The database is closed before the activity starts, so the next screen must open
                // its own connection.
                databaseManager.close();
                EglsBase.gameActivity.startActivity(intent);
            }
        }
    }

    /**
     * Log out platform.
     */
    public static void eglsLogout() {
        AGPDebugUtil.printInfo("AGPManager -> eglsLogout()");
        // Logout only sets the switch-account flag. No stored account is deleted here.
        AGPHelper.getInstance().setSwitchAccount(true);
    }

    /**
     * Buy items.
     *
     * @param amount      The amount to pay.
     * @param productId   The product id.
     * @param productName The product name.
     * @param payload     The additional parameters in this sell.
     * @param listener    The pay listener.
     */
    public static void eglsPay(String amount, String productId, String productName, String payload, AGPClientPayProcessListener listener) {
        // Pay calls are debounced. The timer starts even when validation then fails and shows the
        // warning toast.
        if (isCanOperate) {
            operationIntervalTimer.start();
            isCanOperate = false;
            if (amount == null || amount.length() == 0) {
                showPayWarningToast();
            } else if (productId == null || productId.length() == 0) {
                showPayWarningToast();
            } else if (productName == null || productName.length() == 0) {
                showPayWarningToast();
            } else {
                // Without AGM included, an empty payload is rejected. The stored listener is
                // replaced only on a call that is accepted.
                if (EglsBase.isIncludeAGM || ! TextUtils.isEmpty(payload)) {
                    AGPHelper.getInstance().setPayListener(listener);
                    AGPHelper.getInstance().pay(amount, productId, productName, payload);
                } else {
                    showPayWarningToast();
                }
            }
        }
    }

    /**
     * Switch account.
     */
    public static void eglsSwitchAccount() {
        AGPDebugUtil.printInfo("AGPManager -> eglsSwitchAccount()");
        // Switching accounts reuses the last login listener with auto-login off. With no earlier
        // login call, only the flag is set.
        AGPHelper.getInstance().setSwitchAccount(true);
        if (AGPHelper.getInstance().getLoginListener() != null) {
            // This call still goes through the login debounce, so it is dropped if another guarded
            // call ran within the last 1.5 s.
            AGPManager.eglsLogin(false, AGPHelper.getInstance().getLoginListener());
        }
    }

    /**
     * Get an instance of the <code>AppsFlyerHelper</code> object to manage data
     * analysis operations.
     *
     * @return That method returns the instance of the <code>AppsFlyerHelper</code>
     * object.
     */
    public static AppsFlyerHelper getAppsFlyerHelper() {
        return AGPHelper.getInstance().getAppsFlyerHelper();
    }

    /**
     * Get user information after sign in.
     *
     * @return That method returns the Facebook user information.
     */
    public static FacebookUser getFacebookUser() {
        return AGSManager.getFacebookUser();
    }

    /**
     * Get the friends of the Facebook user.
     *
     * @param activity The activity.
     * @param callback The response callback.
     */
    public static void getFacebookUserFriends(Activity activity, OnAGSResponseCallback callback) {
        AGSManager.getFacebookHelper().getUserFriends(activity, callback);
    }

    /**
     * Get an instance of the <code>IgawHelper</code> object to manage data
     * analysis operations.
     *
     * @return That method returns the instance of the <code>IgawHelper</code> object.
     */
    public static IgawHelper getIgawHelper() {
        return AGPHelper.getInstance().getIgawHelper();
    }

    /**
     * Hide floating menu.
     */
    public static void hideFloateMenu() {
        if (NativeManager.isLogin()) {
            FloatMenuManager.getInstance().removeMenu(EglsBase.gameActivity);
        }
    }

    /**
     * Increments the progress of the specified achievement by the specified number
     * of steps.
     *
     * @param achievementId The ID of the achievement to increment progress.
     * @param numSteps      The number of steps to take.
     */
    public static void incrementAchievement(String achievementId, int numSteps) {
        AGSManager.getGoogleGamesHelper().incrementAchievement(achievementId, numSteps);
    }

    /**
     * Initialize the Platform SDK.
     *
     * @param activity The game activity.
     * @param gameVersion The game version.
     * @param listener The initialization listener.
     */
    public static void initSDK(Activity activity, String gameVersion, AGPInitProcessListener listener) {
        AGPHelper.getInstance().init(activity, gameVersion, listener);
    }

    /**
     * It is called when API results come back.
     *
     * @param requestCode The request code.
     * @param resultCode  The result code.
     * @param data        The data.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AGPDebugUtil.printInfo("AGPManager -> onActivityResult():requestCode = " + requestCode);
        AGPDebugUtil.printInfo("AGPManager -> onActivityResult():resultCode = " + resultCode);
        AGPHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Call this when the game activity is destroyed.
     */
    public static void onDestroy() {
        AGPDebugUtil.printInfo("AGPManager -> onDestory()");
        AGPHelper.getInstance().onDestroy();
    }

    /**
     * It is called when the player enters the game.
     */
    public static void onEnterGame() {
        try {
            AGPDebugUtil.printInfo("AGPManager -> onEnterGame():executed");
            // Restore Google Play in-app Purchase transactions
            AGSManager.getGooglePlayHelper().checkUnFinishedPurchase();
            // Restore MyCard in-app Purchase transactions
            AGSManager.getMyCardHelper().checkUnFinishedPurchase(EglsBase.gameActivity);
            // Restore ONE Store in-app Purchase transactions
            AGSManager.getOneStoreHelper().checkUnFinishedPurchase(EglsBase.gameActivity);
            // Open the Naver cafe once if the flag is set
            if (AGPHelper.getInstance().isNaverCafePending()) {
                // The Naver cafe opens at most once per flag set, because the flag is cleared
                // right after the request.
                AGPHelper.getInstance().requestNaverCafe(EglsBase.gameActivity, NaverHelper.OPEN_FORUM_IN_HOME, NativeManager.getLoginPassportAccountId());
                AGPHelper.getInstance().setNaverCafePending(false);
            }
            // The database lookup runs on the helper's executor, keeping disk access off the
            // caller's thread.
            AGPHelper.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AgpDatabaseManager databaseManager = null;
                    Cursor cursor = null;
                    try {
                        databaseManager = new AgpDatabaseManager(EglsBase.gameActivity);
                        cursor = databaseManager.queryPlayerAccounts();
                        if (cursor != null && cursor.moveToFirst()) {
                            // getColumnIndex can return -1 and the value can be null. The catch
                            // below absorbs the resulting exception, leaving the achievement state
                            // unchanged.
                            String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
                            // account_type holds an ordinal of LoginChannel as text. Google Play
                            // Games achievements stay signed in only for the GooglePlus channel.
                            if (accountType.equals(ComponentEnums.LoginChannel.GooglePlus.ordinal() + "")) {
                                AGSManager.getGoogleGamesHelper().signInAchievement();
                            } else {
                                AGSManager.getGoogleGamesHelper().signOutAchievement();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (databaseManager != null) {
                            databaseManager.close();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pass a new intent delivered to the game activity.
     *
     * @param intent The new intent.
     */
    public static void onNewIntent(Intent intent) {
        AGPDebugUtil.printInfo("AGPManager -> onNewIntent()");
        AGPHelper.getInstance().handleNewIntent(intent);
    }

    /**
     * Call this when the game activity is paused.
     */
    public static void onPause() {
        AGPDebugUtil.printInfo("AGPManager -> onPause()");
        AGPHelper.getInstance().onPause();
    }

    /**
     * Callback for the result from requesting permissions.
     *
     * @param activity     The game activity.
     * @param requestCode  The request code passed in
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        AGPDebugUtil.printInfo("AGPManager -> onRequestPermissionsResult():requestCode = " + requestCode);
        AGPHelper.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Call this when the game activity is resumed.
     */
    public static void onResume() {
        AGPDebugUtil.printInfo("AGPManager -> onResume()");
        AGPHelper.getInstance().onResume();
    }

    /**
     * Open the achievements UI.
     */
    public static void openAchievement() {
        AGSManager.getGoogleGamesHelper().openAchievement();
    }

    /**
     * Open game invitation.
     *
     * @param activity The activity.
     * @param title    The title.
     * @param message  The message.
     * @param callback The response callback.
     */
    public static void openFacebookGameInvitation(Activity activity, String title, String message, OnAGSResponseCallback callback) {
        AGSManager.getFacebookHelper().requestGameInvitation(activity, title, message, callback);
    }

    /**
     * Send content to Facebook.
     *
     * @param title  The title.
     * @param webUrl The web url.
     * @param text   The text.
     */
    public static void openFacebookShare(String title, String text, String webUrl) {
        AGPDebugUtil.printInfo("AGPManager -> openFacebookShare()");
        AGSHelper.getInstance().getFacebookHelper().requestShare(EglsBase.gameActivity, title, null, text,
                webUrl);
    }

    /**
     * Send content to Line.
     *
     * @param title  The title.
     * @param url    The url.
     * @param imgUrl The image url.
     * @param desc   The description.
     */
    public static void openLINEShare(String url, String title, String imgUrl, String desc) {
        if (isCanOperate) {
            AGPDebugUtil.printInfo("AGPManager -> openLINEShare()");
            operationIntervalTimer.start();
            isCanOperate = false;
            AGSHelper.getInstance().getLINEHelper().requestShare(EglsBase.gameActivity, url, title, imgUrl, desc);
        }
    }

    /**
     * Open the User Center.
     */
    public static void openUserCenter() {
        // This runs on the caller's thread and opens the database, unlike onEnterGame, which uses
        // the executor.
        AgpDatabaseManager databaseManager = new AgpDatabaseManager(EglsBase.gameActivity);
        Cursor cursor = databaseManager.queryPlayerAccounts();
        String accountType = null;
        if (cursor != null && cursor.moveToFirst()) {
            accountType = cursor.getString(cursor.getColumnIndex("account_type"));
        }
        if (cursor != null) {
            cursor.close();
        }
        databaseManager.close();

        // With no joined account, accountType stays null and the user center opens. Only a Quick
        // login goes to the guest bind screen.
        if ((ComponentEnums.LoginChannel.Quick.ordinal() + "").equals(accountType)) {
            Intent intent = new Intent(EglsBase.gameActivity, AGPGuestBindActivity.class);
            EglsBase.gameActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(EglsBase.gameActivity, AGPUserCenterActivity.class);
            EglsBase.gameActivity.startActivity(intent);
        }
    }

    /**
     * Set the callback will be triggered when sharing content.
     */
    public static void setChannelShareCallback(OnAGSShareCallback callback) {
        AGPDebugUtil.printInfo("AGPManager -> setChannelShareCallback()");
        AGSManager.setOnAGSShareCallback(callback);
    }

    /**
     * Set whether the menu of item sign in with <code>Facebook</code> enabled.
     *
     * @param enabled Whether the menu of item sign in with <code>Facebook</code>
     *                enabled.
     */
    public static void setEnableFacebookSignIn(boolean enabled) {
        PlatformConfig.facebookSignInEnabled = enabled;
    }

    /**
     * Set whether the menu of item sign in with <code>Google</code> enabled.
     *
     * @param enabled Whether the menu of item sign in with <code>Google</code>
     *                enabled.
     */
    public static void setEnableGoogleSignIn(boolean enabled) {
        PlatformConfig.googleSignInEnabled = enabled;
    }

    /**
     * Set whether the menu of item sign in with <code>QQ</code> enabled.
     *
     * @param enabled Whether the menu of item sign in with <code>QQ</code>
     *                enabled.
     */
    public static void setEnableQQSignIn(boolean enabled) {
        PlatformConfig.qqSignInEnabled = enabled;
    }

    /**
     * Set whether the menu of item sign in with <code>WeChat</code> enabled.
     *
     * @param enabled Whether the menu of item sign in with <code>WeChat</code>
     *                enabled.
     */
    public static void setEnableWeChatSignIn(boolean enabled) {
        PlatformConfig.weChatSignInEnabled = enabled;
    }

    /**
     * Set the callback for share sharing content.
     *
     * @param visiable true If you want to activate the channel share feature,
     *                 otherwise set false.
     */
    public static void setOpenChannelShare(boolean visiable, OnAGSShareCallback callback) {
        AGPDebugUtil.printInfo("AGPManager -> setOpenChannelShare()");
        // A null callback disables sharing whatever visiable says and leaves the callback
        // registered earlier in place.
        if (callback == null) {
            AGPHelper.getInstance().setChannelShareOpen(false);
        } else {
            AGSManager.setOnAGSShareCallback(callback);
            AGPHelper.getInstance().setChannelShareOpen(visiable);
        }
    }

    /**
     * Set the product mode.
     *
     * @param flag Whether the product mode is on.
     */
    public static void setProductMode(boolean flag) {
        AGPDebugUtil.printInfo("AGPManager -> setProductMode():flag = " + flag);
        AGPHelper.getInstance().setProductMode(flag);
    }

    /**
     * Set up registration information processing listeners.
     *
     * @param listenter The registration information processing listener.
     */
    public static void setRegisterProcessListener(AGPRegisterProcessListenter listenter) {
        AGPHelper.getInstance().setRegisterListener(listenter);
    }

    /**
     * Set the role information.
     *
     * @param bundle The role information.
     */
    public static void setRoleInfo(Bundle bundle) {
        // A null bundle is ignored, so the previous role information stays as it was.
        if (bundle != null) {
            AGPHelper.getInstance().applyRoleInfo(bundle);
        }
    }

    /**
     * Set visible channel type and defuault is all types of channels.
     *
     * @param channelLine     Visible Line channel type.
     * @param channelFaceook  Visible Faceook channel type.
     * @param channelTwitter  Visible Twitter channel type.
     * @param chnnnelWeChat   Visible WeChat channel type.
     * @param channelFriend   Visible WeChat friend type.
     * @param channelMoments  Visible moments channel type.
     * @param channelFavorite Visible favorite channel type.
     */
    @Deprecated
    public static void setVisibleShareChannel(boolean channelLine, boolean channelFaceook, boolean channelTwitter,
                                              boolean chnnnelWeChat, boolean channelFriend, boolean channelMoments, boolean channelFavorite) {
        AGSManager.setVisibleShareChannel(channelLine, channelFaceook, channelTwitter, chnnnelWeChat, channelFriend,
                channelMoments, channelFavorite);
    }

    /**
     * Send content to Channels.
     *
     * @param title    The title.
     * @param text     The text.
     * @param imageUrl The image url.
     * @param webUrl   The web url.
     */
    @Deprecated
    public static void share(String title, String text, String imageUrl, String webUrl) {
        Bundle data = new Bundle();
        data.putString("contentTitle", title);
        data.putString("contentText", text);
        data.putString("contentImage", imageUrl);
        data.putString("contentUrl", webUrl);
        doShare(data);
    }

    /**
     * Classify the content for rich content sharing.
     *
     * @param showFaceook Visible Faceook channel type.
     * @param showTwitter Visible Twitter channel type.
     * @param showQQ      Visible QQ channel type.
     * @param data        The sharing content.
     */
    public static void shareInCN(boolean showFaceook, boolean showTwitter, boolean showQQ, Bundle data) {
        // The flags are passed by position to the seven-flag setter in this order: Line, Facebook,
        // Twitter, WeChat, friend, moments, favorite.
        AGSManager.setVisibleShareChannel(showFaceook,showTwitter,showQQ,false,false,false,false);
        doShare(data);
    }

    /**
     * Classify the content for rich content sharing.
     *
     * @param data The sharing content.
     */
    public static void shareInJP(Bundle data) {
        AGSManager.setVisibleShareChannel(false, false, false, true, false, false, false);
        doShare(data);
    }

    /**
     * Classify the content for rich content sharing.
     *
     * @param showLINE Visible LINE channel type.
     * @param showQQ   Visible QQ channel type.
     * @param data     The sharing content.
     */
    public static void shareInKR(boolean showLINE, boolean showQQ, Bundle data) {
        // LINE and QQ map to the fourth and seventh positions of the seven-flag setter.
        AGSManager.setVisibleShareChannel(false, false, false, showLINE, false, false, showQQ);
        doShare(data);
    }

    /**
     * Classify the content for rich content sharing.
     *
     * @param showFaceook Visible Faceook channel type.
     * @param showTwitter Visible Twitter channel type.
     * @param data        The sharing content.
     */
    public static void shareInTW(boolean showFaceook, boolean showTwitter, Bundle data) {
        AGSManager.setVisibleShareChannel(false, false, false, showFaceook, showTwitter, false, false);
        doShare(data);
    }

    /**
     * Classify the content for rich content sharing.
     *
     * @param data The sharing content.
     */
    public static void shareInUS(Bundle data) {
        AGSManager.setVisibleShareChannel(false, false, false, true, false, false, false);
        doShare(data);
    }

    /**
     * Show default Dialog.
     *
     * @param context      Application context.
     * @param title        Title of dialog.
     * @param message      Message of dialog.
     * @param positiveText Button text of dialog.
     * @param callback     Callback for this dialog on button clicked.
     */
    public static void showDialog(Context context, String title, String message, String positiveText, OnDialogCallback callback) {
        DialogUtil.showDialog(context, title, message, positiveText, callback);
    }

    /**
     * Show alternative Dialog, this method can customise button text and its
     * click event.
     *
     * @param context           Application Context.
     * @param title             Title of Dialog.
     * @param message           Message of Dialog.
     * @param leftButtonText    Text of left button.
     * @param leftCallBack      Click callback of left button.
     * @param rightButtonTex    Text of right button.
     * @param rightCallBack     Click callback of right button.
     */
    public static void showDialog(Context context, String title, String message, String leftButtonText, OnDialogCallback leftCallBack,
                                  String rightButtonTex, OnDialogCallback rightCallBack) {
        DialogUtil.showDialog(context, title, message, leftButtonText, leftCallBack, rightButtonTex, rightCallBack);
    }

    /**
     * Show floating menu.
     */
    public static void showFloateMenu() {
        if (NativeManager.isLogin()) {
            FloatMenuManager.getInstance().showMenu(EglsBase.gameActivity);
        }
    }

    private static void showPayWarningToast() {
        LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity,
                "egls_agp_sys_tip_45")));
    }

    /**
     * Unlocks the specified achievement.
     *
     * @param achievementId The ID of the achievement to unlock.
     */
    public static void unlockAchievement(String achievementId) {
        AGSManager.getGoogleGamesHelper().unlockAchievement(achievementId);
    }

    /**
     * Open the Naver cafe.
     */
    public void openNaverCafeInHome() {
        if (NativeManager.isLogin()) {
            AGPHelper.getInstance().requestNaverCafe(EglsBase.gameActivity, NaverHelper.OPEN_FORUM_IN_HOME, NativeManager.getLoginPassportAccountId());
        }
    }

}
