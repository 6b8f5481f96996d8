/*
 * Wraps the IGAWorks SDK behind one lazily created instance that reports game events to Adbrix and
 * runs LiveOps push, deep links and popups. checkState reads the app's manifest metadata and sets
 * the readiness flag. Every other method that touches the SDK returns silently until that flag is
 * true, so checkState must run first, with an Activity. On success it opens service push, deep
 * linking and popup loading in that order, and each step sets the SDK user id again from the
 * device id. The lifecycle hooks forward to the SDK through the shared game activity.
 */
package com.norlavex.platform.igaw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.DeviceInfo;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.base.Constants;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.interfaces.DeferredLinkListener;
import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;

public class IgawHelper {

    /**
     * Public and non-final, so other code can read or reassign these names, and a reassignment
     * changes what the matching event methods send.
     */
    public static String EVENT_NAME_TERMS_AGREE = "terms_agree";
    public static String EVENT_NAME_SOCIAL_LOGIN = "social_login";
    public static String SPACE_KEY_EGLS_LOGIN = "egls_login";

    private static String EVENT_NAME_SPLASH_IMAGE = "splash_image";
    private static String EVENT_NAME_CHARATER_SELECT = "character_select";
    private static String EVENT_NAME_CHARATER_NAME = "character_name";
    private static String EVENT_NAME_TUTORIAL_START = "tutorial_start";
    private static String EVENT_NAME_TUTORIAL_COMPLETE = "tutorial_complete";
    /**
     * The trailing space is part of the name, so level 12 is sent as "level 12" and each level
     * becomes its own event; the VIP name below works the same way.
     */
    private static String EVENT_NAME_ROLE_LEVEL_UP = "level ";
    private static String EVENT_NAME_VIP_LEVEL_UP = "vip ";
    private static String EVENT_NAME_VISIT_SHOP = "visit_shop";

    private static String EVENT_NAME_VISIT_FANSITE = "visit_fansite";

    /**
     * Created on the first getInstance call and never cleared in this class.
     */
    private static IgawHelper instance = null;

    /**
     * Feature flags set to true by the open methods. The service push flag also decides whether
     * onResume resumes LiveOps; the client push flag is only stored and returned.
     */
    private boolean isEnableServicePush = false;
    private boolean isEnableClientPush = false;
    private boolean isEnableDeepLink = false;
    private boolean isEnablePopup = false;

    /**
     * Readiness gate read by isReady. Only checkState writes it: false until all three metadata
     * checks pass, and set false again if a later call fails any check.
     */
    private boolean checkState = false;

    private IgawHelper() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized IgawHelper getInstance() {
        if (instance == null) {
            instance = new IgawHelper();
        }
        return instance;
    }

    /**
     * Reached only through openIgawPopup. It re-checks readiness and sets the user id again before
     * asking LiveOps for popup resources; the caller's listener receives the result.
     */
    private void requestIgawPopupResource(final Activity activity, LiveOpsPopupResourceEventListener listener) {
        if (!this.isReady()) {
            return;
        }

        AGPDebugUtil.printInfo("IgawHelper -> requestIgawPopupResource()");
        IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.generateDeviceId());
        IgawLiveOps.requestPopupResource(activity.getApplicationContext(), listener);
    }

    /**
     * Three checks run in order, each logging its own code. First, the server type must equal the
     * kr ordinal; a missing key reads as -1 and fails. Second, igaworks_app_key must be a nonzero
     * int; a missing key reads as 0. Third, the hash key must be non-empty.
     */
    public void checkState(Activity activity) {
        if (AppUtil.getAppMeta(activity).getInt("EGLS_SERVER_TYPE", -1) != Constants.ServerType.kr.ordinal()) {
            this.checkState = false;
            DebugLog.log("IgawHelper -> checkState():3");
            return;
        }

        if (AppUtil.getAppMeta(activity).getInt("igaworks_app_key", 0) == 0) {
            this.checkState = false;
            DebugLog.log("IgawHelper -> checkState():1");
            return;
        }

        if (TextUtils.isEmpty(AppUtil.getAppMeta(activity).getString("igaworks_hash_key", ""))) {
            this.checkState = false;
            DebugLog.log("IgawHelper -> checkState():2");
            return;
        }

        // The flag must be true before the open calls, because each of them returns early when the
        // helper is not ready.
        this.checkState = true;
        openIgawServicePush(activity);
        openIgawDeepLink(activity);
        // This listener only logs whether popup resources arrived.
        openIgawPopup(activity, new LiveOpsPopupResourceEventListener() {
            @Override
            public void onReceiveResource(boolean isReceive) {
                DebugLog.log("LiveOpsPopupResourceEventListener -> onReceiveResource():isReceive = " + isReceive);
            }
        });

        DebugLog.log("IgawHelper -> checkState():0");
    }

    public void destroyIgawAllPopups() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> destroyIgawAllPopups()");
        IgawLiveOps.destroyAllPopups();
    }

    public void destroyIgawPopup() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> destroyIgawPopup()");
        IgawLiveOps.destroyPopup();
    }

    public void eventIgawCharacterName() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> eventIgawCharacterName()");
        // Each event is sent twice under the same name: once as a first-time experience and once
        // as a retention record.
        IgawAdbrix.firstTimeExperience(EVENT_NAME_CHARATER_NAME);
        IgawAdbrix.retention(EVENT_NAME_CHARATER_NAME);
    }

    public void eventIgawCharacterSelect() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> eventIgawCharacterSelect()");
        IgawAdbrix.firstTimeExperience(EVENT_NAME_CHARATER_SELECT);
        IgawAdbrix.retention(EVENT_NAME_CHARATER_SELECT);
    }

    public void eventIgawFansite() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> eventIgawFansite()");
        IgawAdbrix.firstTimeExperience(EVENT_NAME_VISIT_FANSITE);
        IgawAdbrix.retention(EVENT_NAME_VISIT_FANSITE);
    }

    /**
     * Every other event method records a name only; this one forwards the full order details to
     * Adbrix purchase.
     */
    public void eventIgawPurchase(Context context, String orderId, String pid, String productName, double price, int quantity, String category) {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> eventIgawPurchase()");
        // KRW is the default. The region checks run in order, the first true one wins, and if none
        // is true KRW is kept. For example, on a TW server a price of 300 is sent with TW_TWD. The
        // price itself is passed unchanged; only its currency label changes.
        IgawAdbrix.Currency currency = IgawAdbrix.Currency.KR_KRW;

        if (PlatformConfig.isCnServer()) {
            currency = IgawAdbrix.Currency.CN_CNY;
        } else if (PlatformConfig.isTwServer()) {
            currency = IgawAdbrix.Currency.TW_TWD;
        } else if (PlatformConfig.isKrServer()) {
            currency = IgawAdbrix.Currency.KR_KRW;
        } else if (PlatformConfig.isUsServer()) {
            currency = IgawAdbrix.Currency.US_USD;
        } else if (PlatformConfig.isJpServer()) {
            currency = IgawAdbrix.Currency.JP_JPY;
        } else if (PlatformConfig.isOtherUsdRegion()) {
            currency = IgawAdbrix.Currency.US_USD;
        }

        IgawAdbrix.purchase(context, orderId, pid, productName, price, quantity, currency, category);
    }

    public void eventIgawRoleLevelUp(int level) {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> eventIgawRoleLevelUp():level = " + level);
        // With level 5, both calls send "level 5".
        IgawAdbrix.firstTimeExperience(EVENT_NAME_ROLE_LEVEL_UP + level);
        IgawAdbrix.retention(EVENT_NAME_ROLE_LEVEL_UP + level);
    }

    public void eventIgawSocialLogin() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> eventIgawSocialLogin()");
        IgawAdbrix.firstTimeExperience(EVENT_NAME_SOCIAL_LOGIN);
        IgawAdbrix.retention(EVENT_NAME_SOCIAL_LOGIN);
    }

    public void eventIgawSplashImage() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> eventIgawSplashImage()");
        IgawAdbrix.firstTimeExperience(EVENT_NAME_SPLASH_IMAGE);
        IgawAdbrix.retention(EVENT_NAME_SPLASH_IMAGE);
    }

    public void eventIgawTermsAgree() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> eventIgawTermsAgree()");
        IgawAdbrix.firstTimeExperience(EVENT_NAME_TERMS_AGREE);
        IgawAdbrix.retention(EVENT_NAME_TERMS_AGREE);
    }

    public void eventIgawTutorialStart() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> eventIgawTutorialStart()");
        IgawAdbrix.firstTimeExperience(EVENT_NAME_TUTORIAL_START);
        IgawAdbrix.retention(EVENT_NAME_TUTORIAL_START);
    }

    public void eventIgawVIPLevelUp(int level) {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> eventIgawVIPLevelUp():level = " + level);
        // With level 3, both calls send "vip 3".
        IgawAdbrix.firstTimeExperience(EVENT_NAME_VIP_LEVEL_UP + level);
        IgawAdbrix.retention(EVENT_NAME_VIP_LEVEL_UP + level);
    }

    public void eventIgawVisitShop() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> eventIgawVisitShop()");
        IgawAdbrix.firstTimeExperience(EVENT_NAME_VISIT_SHOP);
        IgawAdbrix.retention(EVENT_NAME_VISIT_SHOP);
    }

    public void eventIgawtutorialComplete() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> eventIgawtutorialComplete()");
        IgawAdbrix.firstTimeExperience(EVENT_NAME_TUTORIAL_COMPLETE);
        IgawAdbrix.retention(EVENT_NAME_TUTORIAL_COMPLETE);
    }

    public boolean isEnableClientPush() {
        return isEnableClientPush;
    }

    public boolean isEnableDeepLink() {
        return isEnableDeepLink;
    }

    public boolean isEnablePopup() {
        return isEnablePopup;
    }

    public boolean isEnableServicePush() {
        return isEnableServicePush;
    }

    /**
     * Returns the result of the last checkState call, false if it has never run.
     */
    public boolean isReady() {
        return this.checkState;
    }

    public void onNewIntent(Intent intent) {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> onNewIntent()");
        // Uses the shared EglsBase.gameActivity rather than a parameter, so that field must be set
        // before new intents arrive.
        IgawLiveOps.onNewIntent(EglsBase.gameActivity, intent);
    }

    public void onPause() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> onPause()");
        // Ends the SDK session that onResume starts.
        IgawCommon.endSession();
    }

    public void onResume() {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> onResume()");
        // A session starts on every resume. LiveOps is resumed only if openIgawServicePush has set
        // its flag.
        IgawCommon.startSession(EglsBase.gameActivity);
        if (this.isEnableServicePush()) {
            IgawLiveOps.resume(EglsBase.gameActivity);
        }
    }

    /**
     * Called by checkState, and also callable on its own. The flag is set before any SDK work.
     * IgawLiveOps.initialize runs here and again in openIgawServicePush, so a successful
     * checkState calls it twice.
     */
    public void openIgawDeepLink(final Activity activity) {
        if (!this.isReady()) {
            return;
        }

        AGPDebugUtil.printInfo("IgawHelper -> openIgawDeepLink()");
        this.setEnableDeepLink(true);
        IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.generateDeviceId());
        IgawLiveOps.initialize(activity);

        // The deferred link is opened as a browsable VIEW intent. Any exception is caught and
        // printed so the callback never throws; this covers a null link failing in Uri.parse and a
        // link no installed app can handle.
        IgawCommon.setDeferredLinkListener(activity, new DeferredLinkListener() {
            public void onReceiveDeeplink(String deeplink) {
                try {
                    DebugLog.log("IGAWORKS Facebook Deeplink: " + deeplink);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setData(Uri.parse(deeplink));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the popup flag and the user id, then delegates to requestIgawPopupResource, which
     * checks readiness and sets the user id once more.
     */
    public void openIgawPopup(Activity activity, LiveOpsPopupResourceEventListener listener) {
        if (!this.isReady()) {
            return;
        }

        AGPDebugUtil.printInfo("IgawHelper -> openIgawPopup()");
        this.setEnablePopup(true);
        IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.generateDeviceId());

        requestIgawPopupResource(activity, listener);
    }

    public void openIgawServicePush(Activity activity) {
        if (!this.isReady()) {
            return;
        }

        AGPDebugUtil.printInfo("IgawHelper -> openIgawServicePush()");
        this.setEnableServicePush(true);
        IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.generateDeviceId());
        IgawLiveOps.initialize(activity);

        // The push icon is given by resource name; the remaining arguments are passed as they
        // stand.
        IgawLiveOps.setNotificationIconStyle(activity.getApplicationContext(), "egls_igaw_push_icon", "", -1503473);
    }

    /**
     * Only gated by readiness, with no logging, unlike the other SDK calls.
     */
    public void protectSessionTracking(Activity activity) {
        if (!this.isReady()) {
            return;
        }

        IgawCommon.protectSessionTracking(activity);
    }

    /**
     * The setters skip the readiness check and only record state. They make no SDK calls.
     */
    public void setEnableClientPush(boolean isEnableClientPush) {
        this.isEnableClientPush = isEnableClientPush;
    }

    public void setEnableDeepLink(boolean isEnableDeepLink) {
        this.isEnableDeepLink = isEnableDeepLink;
    }

    public void setEnablePopup(boolean isEnablePopup) {
        this.isEnablePopup = isEnablePopup;
    }

    public void setEnableServicePush(boolean isEnableServicePush) {
        this.isEnableServicePush = isEnableServicePush;
    }

    public void setIgawLiveOpsPopupEventListener(LiveOpsPopupEventListener listener) {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> setIgawLiveOpsPopupEventListener()");
        // A null listener is ignored after logging, so no SDK call is made for it.
        if (listener == null) {
            return;
        }
        IgawLiveOps.setLiveOpsPopupEventListener(listener);
    }

    /**
     * Shows the LiveOps popup with the given id after setting the user id. Any deep link data the
     * popup sends back is only logged.
     */
    public void showIgawPopUp(Activity activity, String id) {
        if (!this.isReady()) {
            return;
        }

        DebugLog.log("IgawHelper -> showIgawPopUp()");
        IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.generateDeviceId());
        IgawLiveOps.showPopUp(activity, id, new LiveOpsDeepLinkEventListener() {

            @Override
            public void onReceiveDeeplinkData(String msg) {
                DebugLog.log("LiveOpsDeepLinkEventListener -> onReceiveDeeplinkData():msg = " + msg);
            }

        });
    }
}
