/*
 * Shares text or an image to Sina Weibo through the Weibo share SDK, using one lazily created
 * instance. Callers must first run checkState, which reads the app key from the application
 * meta-data and sets the flag that gates every public entry point. requestShare then creates and
 * registers the share API on first use, checks that the Weibo app is installed, and picks a text
 * or image share from the arguments it was given. Weibo's reply comes back through onNewIntent,
 * which passes the intent to the SDK only once the API exists.
 */
package com.norlavex.socialization.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.ResUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 
 * <p/>
 * Description: 新浪微博（微博分享） 
 * </p>
 * 
 */
public class WeiBoHelper {
	private static WeiBoHelper instance = null;
	/**
	 * Null until the first requestShare after a successful checkState, so until then
	 * checkInstallation reports false and onNewIntent does nothing.
	 */
	private IWeiboShareAPI iWeiboShareAPI = null;

	/**
	 * Set only by checkState; isReady returns it, so every public method is a no-op until
	 * checkState has found a key.
	 */
	private boolean checkState = false;
	private String wbAppKey = null;

	private WeiBoHelper() {

	}

	/**
	 * 检查微博移动客户端是否已安装
	 *
	 */
	private boolean checkInstallation() {
		// Before initWeiBo has created the API, the app is treated as not installed.
		if (iWeiboShareAPI != null) {
			return iWeiboShareAPI.isWeiboAppInstalled();
		} else {
			return false;
		}
	}

	public static synchronized WeiBoHelper getInstance() {
		if (instance == null) {
			instance = new WeiBoHelper();
		}
		return instance;
	}

	/**
	 * 初始化IWeiboShareAPI对象
	 *
	 */
	private void initWeiBo(Activity activity) {
		if (isReady()) {
            // The API is created and registered once; later calls reuse it even when a different
            // activity is passed.
            if(iWeiboShareAPI == null) {
                iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, wbAppKey);
                iWeiboShareAPI.registerApp();
            }
		}
	}

	/**
	 * 分享图片
	 *
	 */
	private void shareImage(Activity activity, String content, String filePath) {
		// Null or empty content becomes "", so an image share still carries a text object.
		if (content == null || content.length() == 0) {
			content = "";
		}
		WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		textObject.text = content;
		weiboMultiMessage.textObject = textObject;
		if (filePath != null) {
			ImageObject imageObject = new ImageObject();
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			imageObject.setImageObject(bitmap);
			weiboMultiMessage.imageObject = imageObject;

			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The transaction id is the current time in milliseconds.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMultiMessage;
			iWeiboShareAPI.sendRequest(activity, request);
			bitmap.recycle();
		}
	}

	/**
	 * 分享文字
	 *
	 */
	private void shareText(Activity activity, String content) {
		// Empty text sends nothing and gives the caller no result.
		if (content == null || content.length() == 0) {
			return;
		}

		WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		textObject.text = content;
		weiboMultiMessage.textObject = textObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMultiMessage;
		iWeiboShareAPI.sendRequest(activity, request);
	}

	/**
	 * 检测配置信息
	 *
	 */
	public void checkState(Activity activity) {
		// A missing or empty "wb_app_key" leaves the helper not ready; the debug logs mark this
		// with resultCode 1 and a found key with 0.
		wbAppKey = AppUtil.getAppMeta(activity).getString("wb_app_key", null);
		if (TextUtils.isEmpty(wbAppKey)) {
			AGSTester.printDebug("[WeiBoHelper - checkState():resultCode = 1]");
			checkState = false;
		} else {
			AGSTester.printDebug("[WeiBoHelper - checkState():resultCode = 0]");
			checkState = true;
		}
	}

	public boolean isReady() {
		return checkState;
	}

	public void onNewIntent(Intent intent, IWeiboHandler.Response response) {
		if (isReady() && iWeiboShareAPI != null) {
			iWeiboShareAPI.handleWeiboResponse(intent, response);
		}
	}

	/**
	 * 请求分享
	 *
	 */
	public void requestShare(Activity activity, String title, String content, String filePath, String url) {
		// When not ready, the whole call is silently skipped.
		if (isReady()) {
			initWeiBo(activity);

			AGSTester.printDebug("[WeiBoHelper - requestShare():title = " + title + "]");
			AGSTester.printDebug("[WeiBoHelper - requestShare():content = " + content + "]");
			AGSTester.printDebug("[WeiBoHelper - requestShare():filePath = " + filePath + "]");
			AGSTester.printDebug("[WeiBoHelper - requestShare():url = " + url + "]");

			if (checkInstallation()) {
				try {
					// Content alone goes out as text, and a file goes out as an image whether or
					// not a url is given. A url without a file is appended to the content, so "Hi"
					// and "u" become "Hi u". With all three null, nothing is sent, and title is
					// only logged.
					if (content != null && filePath == null && url == null) {
						getInstance().shareText(activity, content);

					} else if (filePath != null && url == null) {
						getInstance().shareImage(activity, content, filePath);

					} else if (url != null && filePath != null) {
						getInstance().shareImage(activity, content, filePath);

					} else if (url != null) {
						// A link with no image goes out with the text.
						getInstance().shareText(activity, TextUtils.isEmpty(content) ? url : content + " " + url);
					}
				} catch (Exception e) {
					// Any exception from the SDK is only printed, and no result reaches the
					// caller.
					e.printStackTrace();
				}
			} else {
				// The message shown comes from the string resource looked up by name at runtime.
				Toast.makeText(activity, activity.getString(ResUtil.getStringId(activity, "egls_share_wb_uninstalled")), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
