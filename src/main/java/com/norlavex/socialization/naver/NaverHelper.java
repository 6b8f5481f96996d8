/*
 * Wraps the Glink SDK in a lazily created singleton that opens forum pages and starts article
 * writing for sharing. checkState must run first: it reads the client ID, secret and cafe ID from
 * app metadata and sets the flag that isReady returns and every public request checks.
 * requestNaverCafe and requestShare then initialise the SDK once with those stored values before
 * acting. The posted-article listener reports a successful share to AGSHelper's callback only
 * while a share started here is pending.
 */
package com.norlavex.socialization.naver;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.naver.glink.android.sdk.Glink;

import java.io.File;

public class NaverHelper {
	/**
	 * Values for the what argument of requestNaverCafe; any other value still runs init and the
	 * video and screenshot settings but opens no page.
	 */
	public static final int OPEN_FORUM_IN_HOME = 0;
	public static final int OPEN_FORUM_IN_NOTICE = 1;
	public static final int OPEN_FORUM_IN_EVENT = 2;
	public static final int OPEN_FORUM_IN_MENU = 3;
	public static final int OPEN_FORUM_IN_PROFILE = 4;

	private static NaverHelper instance = null;

	/**
	 * Set only after Glink.init and listener registration finish, so later requests skip both.
	 */
	private boolean isInitNaver = false;

	/**
	 * Set when a share opens a write screen and cleared once its success is reported, so articles
	 * posted after a plain forum visit are not reported as shares.
	 */
	private boolean isNaverShare = false;

	/**
	 * Stays false until checkState finds all three metadata values, so isReady blocks every
	 * request before then.
	 */
	private boolean checkState = false;

	private String naverLoginClientId = null;
	private String naverLoginClientSecret = null;
	private String naverCafeId = null;

	private NaverHelper() {
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized NaverHelper getInstance() {
		if (instance == null) {
			instance = new NaverHelper();
		}
		return instance;
	}

	private void initNaver(Activity activity, String clientId, String clientSecret, String cafeId) {
		// Runs only after a successful checkState and only once per instance.
		if (!isReady() || isInitNaver) {
			return;
		}

		isNaverShare = false;

		// A non-numeric cafe ID makes parseInt throw; both callers catch it, so isInitNaver stays
		// false and the next request tries again.
		Glink.init(activity, clientId, clientSecret, Integer.parseInt(cafeId));
		Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {
			@Override
			public void onPostedArticle(int articleId, int boardType, int boardId) {
				// Needs both a registered callback and a pending share started by this class.
				if (AGSHelper.onAGSShareCallback != null && isNaverShare == true) {
					AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_NAVER, AGSGlobal.AGS_RESULT_SHARE_SUCCESS, "");
					isNaverShare = false;
				}
			}
		});
		isInitNaver = true;
	}

	private void shareImage(Activity activity, String title, String message, String filePath) {
		if (title != null && title.length() == 0) {

		}

		if (message != null && message.length() == 0) {

		}

		// Only an existing regular file opens the image writer; a missing path or a directory
		// leaves isNaverShare unchanged and opens nothing.
		if (filePath != null && filePath.length() > 0) {
			File file = new File(filePath);
			if (file != null && file.exists() && file.isFile()) {
				isNaverShare = true;
				Glink.startImageWrite(activity, Uri.fromFile(file).toString());
			}
		}
	}

	private void shareText(Activity activity, String title, String message) {
		// An empty or null message returns before any write screen opens.
		if (message == null || message.length() == 0) {
			return;
		}

		if (title != null && title.length() == 0) {

		}

		isNaverShare = true;
		Glink.startWrite(activity);
	}

	private void shareWebPage(Activity activity, String title, String message, String filePath, String link) {
		if (title != null && title.length() == 0) {

		}

		if (message != null && message.length() == 0) {

		}

		// Stays empty when no usable file is given, so the writer then opens with an empty image
		// string.
		String uri = "";
		if (filePath != null && filePath.length() > 0) {
			File file = new File(filePath);
			if (file != null && file.exists() && file.isFile()) {
				uri = Uri.fromFile(file).toString();
			}
		}

		// Without a link nothing opens, even when a valid image file exists.
		if (link == null || link.length() == 0) {
			return;
		}

		isNaverShare = true;
		Glink.startImageWrite(activity, uri);
	}

	public void checkState(Activity activity) {
		// 0 means all three values were found; 1, 2 or 3 names the first missing key and is only
		// printed.
		int resultCode = 0;

		/**
		 * 네이버 로그인 기능 사용을 위한 Client ID 확인
		 */
		naverLoginClientId = AppUtil.getAppMeta(activity).getString("naver_login_client_id", null);
		// Each missing value stops here with checkState false, so readiness needs all three;
		// values read earlier stay in their fields.
		if (TextUtils.isEmpty(naverLoginClientId)) {
			resultCode = 1;
			AGSTester.printDebug("[NaverHelper - checkState():resultCode = " + resultCode + "]");
			checkState = false;
			return;
		}

		/**
		 * 네이버 로그인 기능 사용을 위한 Client Secret 확인
		 */
		naverLoginClientSecret = AppUtil.getAppMeta(activity).getString("naver_login_client_secret", null);
		if (TextUtils.isEmpty(naverLoginClientSecret)) {
			resultCode = 2;
			AGSTester.printDebug("[NaverHelper - checkState():resultCode = " + resultCode + "]");
			checkState = false;
			return;
		}

		/**
		 * 네이버 글링크 기능 사용을 위한 응용프로그램 ID 확인
		 */
		naverCafeId = AppUtil.getAppMeta(activity).getString("naver_cafe_id", null);
		if (TextUtils.isEmpty(naverCafeId)) {
			resultCode = 3;
			AGSTester.printDebug("[NaverHelper - checkState():resultCode = " + resultCode + "]");
			checkState = false;
			return;
		}

		AGSTester.printDebug("[NaverHelper - checkState():resultCode = " + resultCode + "]");
		checkState = true;
		return;
	}

	public boolean isReady() {
		return checkState;
	}

	public void requestNaverCafe(Activity activity, int what, String gameUserId, boolean useVideo, boolean useImage) {
		if (isReady() == false) {
			return;
		}

		try {
			initNaver(activity, naverLoginClientId, naverLoginClientSecret, naverCafeId);

			// The game user ID is synced only when it is non-empty.
			if (TextUtils.isEmpty(gameUserId) == false) {
				Glink.syncGameUserId(activity, gameUserId);
			}
			Glink.setUseVideoRecord(activity, useVideo);
			Glink.setUseScreenshot(activity, useImage);

			switch (what) {
			case NaverHelper.OPEN_FORUM_IN_HOME:
				Glink.startHome(activity);
				break;

			case NaverHelper.OPEN_FORUM_IN_NOTICE:
				Glink.startNotice(activity);
				break;

			case NaverHelper.OPEN_FORUM_IN_EVENT:
				Glink.startEvent(activity);
				break;

			case NaverHelper.OPEN_FORUM_IN_MENU:
				Glink.startMenu(activity);
				break;

			case NaverHelper.OPEN_FORUM_IN_PROFILE:
				Glink.startProfile(activity);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestShare(Activity activity, String title, String message, String filePath, String link) {
		if (isReady() == false) {
			return;
		}

		AGSTester.printDebug("[NaverHelper - requestShare():title = " + title + "]");
		AGSTester.printDebug("[NaverHelper - requestShare():content = " + message + "]");
		AGSTester.printDebug("[NaverHelper - requestShare():filePath = " + filePath + "]");
		AGSTester.printDebug("[NaverHelper - requestShare():contentUrl = " + link + "]");
		
		try {
			initNaver(activity, naverLoginClientId, naverLoginClientSecret, naverCafeId);
			// Routing checks null only, so an empty string counts as given: message only goes to
			// text, a file without link to image, any link to web page; for example message "hi",
			// no file and link "x" goes to shareWebPage. A null message with no file and no link
			// matches nothing.
			if (message != null && filePath == null && link == null) {
				NaverHelper.getInstance().shareText(activity, title, message);
			} else if (filePath != null && link == null) {
				NaverHelper.getInstance().shareImage(activity, title, message, filePath);
			} else if (link != null) {
				NaverHelper.getInstance().shareWebPage(activity, title, message, filePath, link);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
