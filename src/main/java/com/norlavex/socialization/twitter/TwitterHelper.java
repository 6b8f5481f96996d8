/*
 * Reads Twitter credentials from the app's manifest metadata, posts text, image or link shares
 * through the Twitter SDK, and passes each post result on to the shared share callback in
 * AGSHelper. checkState must run first: it fills the key, secret and callback URL fields and sets
 * the flag that isReady reports, and requestShare does nothing while that flag is false. The SDK
 * is initialised on the first share only, because the listener is kept in a static field and set
 * once per process.
 */
package com.norlavex.socialization.twitter;

import android.app.Activity;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.twitter.OnTwitterPostListener;
import com.twitter.TwitterSDK;

/**
 * Process-wide singleton, so the credentials stored by checkState are the ones every later share
 * uses.
 */
public class TwitterHelper {
	// 单实例
	private static TwitterHelper instance = null;
	// 检测状态
	private boolean checkState;
	// Twitter 参数
	private static OnTwitterPostListener onTwitterPostListener = null;
	private String twitterAppKey = null;
	private String twitterAppSecret = null;
	private String twitterCallbackUrl = null;

	private TwitterHelper() {
		checkState = false;
	}

	/**
	 * 获取单实例
	 * 
	 * @return 返回单实例对象
	 */
	public static synchronized TwitterHelper getInstance() {
		// The method is synchronized, so two threads making the first call at the same time still
		// get one shared instance.
		if (TwitterHelper.instance == null) {
			TwitterHelper.instance = new TwitterHelper();
		}
		return TwitterHelper.instance;
	}

	/**
	 * 初始化推特
	 * 
	 * @param activity
	 */
	private void initTwitter(Activity activity, final String consumerKey,
			final String consumerSecret, final String callbackUrl) {
		// Once the static listener exists, later calls skip sdkInitialize, so credentials re-read
		// by a later checkState are never passed to the SDK.
		if (TwitterHelper.onTwitterPostListener == null) {
			TwitterHelper.onTwitterPostListener = new OnTwitterPostListener() {

				@Override
				public void onPost(int result, String twitterLocation) {
					// With no share callback registered when a post finishes, the result is
					// dropped.
					if (AGSHelper.onAGSShareCallback != null) {
						// Result 0 becomes the success constant; any other value is forwarded
						// unchanged as the result code, so callers see the SDK's own failure
						// codes.
						switch (result) {
						case 0:
							AGSHelper.onAGSShareCallback.onShare(
									AGSGlobal.AGS_TYPE_SHARE_TWITTER,
									AGSGlobal.AGS_RESULT_SHARE_SUCCESS,
									twitterLocation);
							break;

						default:
							AGSHelper.onAGSShareCallback.onShare(
									AGSGlobal.AGS_TYPE_SHARE_TWITTER, result,
									twitterLocation);
							break;
						}
					}
				}
			};
			TwitterSDK.sdkInitialize(activity, consumerKey, consumerSecret,
					callbackUrl, TwitterHelper.onTwitterPostListener);
		}
	}

	private void shareImage(Activity activity, String title, String content,
			String imagePath) {
		// Null or empty content becomes "", while the title is passed on as given, possibly null.
		if (content == null || content.length() == 0) {
			content = "";
		}
		// Without an image path nothing is posted and no callback fires.
		if (imagePath != null && imagePath.length() != 0) {
			TwitterSDK.post(title, content, imagePath, null);
		}
	}

	private void shareText(Activity activity, String title, String content) {
		if (title == null || title.length() == 0) {
			title = "";
		}
		if (content == null || content.length() == 0) {
			content = "";
		}
		// A text post passes null for both the image path and the URL.
		TwitterSDK.post(title, content, null, null);
	}

	private void shareWebPage(Activity activity, String title,
			String description, String filePath, String webpageUrl) {

		if (description == null || description.length() == 0) {
			description = "";
		}

		// A null or empty URL posts nothing; filePath may be null, giving a link post with no
		// image.
		if (webpageUrl != null && webpageUrl.length() != 0) {
			TwitterSDK.post(title, description, filePath, webpageUrl);
		}
	}

	/**
	 * 检测状态
	 * 
	 * @param activity
	 */
	public void checkState(Activity activity) {
		// Each value is read only if the one before it is present, so after a missing key the
		// secret and callback URL keep whatever an earlier call stored. Debug codes: 1 means no
		// key, 2 means no secret, 0 means ready.
		twitterAppKey = AppUtil.getAppMeta(activity).getString(
				"twitter_app_key", null);
		if (TextUtils.isEmpty(twitterAppKey)) {
			AGSTester
					.printDebug("[TwitterHelper - checkState():resultCode = 1]");
			checkState = false;
		} else {
			twitterAppSecret = AppUtil.getAppMeta(activity).getString(
					"twitter_app_secret", null);
			if (TextUtils.isEmpty(twitterAppSecret)) {
				AGSTester
						.printDebug("[TwitterHelper - checkState():resultCode = 2]");
				checkState = false;
			} else {
				// The callback URL is optional and defaults to "", so it never affects the ready
				// flag.
				twitterCallbackUrl = AppUtil.getAppMeta(activity).getString(
						"twitter_callback_url", "");
				AGSTester
						.printDebug("[TwitterHelper - checkState():resultCode = 0]");
				checkState = true;
			}
		}
	}

	/**
	 * 是否可用
	 * 
	 * @return true = 可用; false = 不可用
	 */
	public boolean isReady() {
		return checkState;
	}

	/**
	 * 请求分享
	 * 
	 * @param activity
	 * @param title
	 * @param content
	 * @param filePath
	 * @param url
	 */
	public void requestShare(Activity activity, String title, String content,
			String filePath, String url) {
		// When not ready, the request is ignored without any callback.
		if (isReady()) {
			AGSTester.printDebug("[TwitterHelper - requestShare():title = "
					+ title + "]");
			AGSTester.printDebug("[TwitterHelper - requestShare():content = "
					+ content + "]");
			AGSTester.printDebug("[TwitterHelper - requestShare():filePath = "
					+ filePath + "]");
			AGSTester.printDebug("[TwitterHelper - requestShare():contentUrl = "
					+ url + "]");
			try {
				// 初始化推特平台
				initTwitter(activity, twitterAppKey, twitterAppSecret,
						twitterCallbackUrl);
				// Order decides the kind: content with no file and no URL is text, a file with no
				// URL is an image, and any URL is a link post that carries the file as its
				// picture. For example (title, null, "a.png", null) is an image post, while
				// content null with no file and no URL matches nothing.
				if (content != null && filePath == null && url == null) {
					// 纯文本
					shareText(activity, title, content);
				} else if (filePath != null && url == null) {
					// 图片
					shareImage(activity, title, content, filePath);
				} else if (url != null) {
					// 链接
					shareWebPage(activity, title, content, filePath, url);
				}
			} catch (Exception e) {
				// Failures in SDK setup or posting are only printed, and no share callback is sent
				// for them.
				e.printStackTrace();
			}
		}
	}
}
