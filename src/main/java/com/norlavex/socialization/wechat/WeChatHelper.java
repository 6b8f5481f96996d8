/*
 * Wraps the WeChat open SDK for login, sharing and two follow-up web API calls. checkState reads
 * the app ID and secret from the app's manifest metadata and sets the flag behind isReady, and
 * each public request method returns at once while that flag is false. requestLogin and
 * requestShare create the IWXAPI on first use, check that the WeChat app is installed and send a
 * request whose result comes back through WeChatEntryActivity, which reads the static sign-in
 * callback and login state stored here. After a successful login the caller exchanges the returned
 * code with requestAccessToken, then passes the token and open ID to requestUserInfo; both run on
 * the executor from AGSHelper and report through their own callbacks.
 */
package com.norlavex.socialization.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.NetUtil;
import com.norlavex.support.utils.ResUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * Process-wide singleton; the static sign-in callback and login state are shared with
 * WeChatEntryActivity, which reads them when the WeChat app responds.
 */
public class WeChatHelper {
	// 微信登录回调
	public static WeChatSignInCallback weChatSignInCallback = null;
	// 微信登录请求的 state
	static String weChatLoginState = null;
	// 分享时宽高
	private static int THUMB_SIZE = 0;
	// 单实例
	private static WeChatHelper instance = null;
	// 微信开放接口
	private IWXAPI iwxapi;
	// 微信 ID
	private String weChatAppId = null;
	// 微信 Secret
	private String weChatSecret = null;
	// 检测状态
	private boolean checkState;

	/**
	 * 构造方法
	 */
	private WeChatHelper() {
		// The helper stays not ready until checkState finds both the app ID and the secret.
		checkState = false;
	}

	/**
	 * Bitmap转为byte[]
	 * 
	 * @param bitmap
	 * @param needRecycle
	 * @return 返回byte[]
	 */
	private byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
		int w, h;

		// Crops to a square whose side is the shorter edge, copying the top-left region, then
		// encodes it as JPEG at quality 100. For example a 300x200 bitmap gives w = h = 200 and
		// keeps the area from (0,0) to (200,200).
		if (bitmap.getHeight() > bitmap.getWidth()) {
			w = bitmap.getWidth();
			h = bitmap.getWidth();
		} else {
			w = bitmap.getHeight();
			h = bitmap.getHeight();
		}

		Bitmap target = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		// 关闭流失败时按原图高度重新绘制
		while (true) {
			Rect rect = new Rect(0, 0, w, h);
			canvas.drawBitmap(bitmap, rect, rect, null);

			// With needRecycle true the source bitmap is freed here and target is freed right
			// after encoding, so callers must not use the bitmap they passed in afterwards.
			if (needRecycle) {
				bitmap.recycle();
			}

			/*-----save small bitmap------*/
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			target.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			target.recycle();
			byte[] b2 = baos.toByteArray();
			try {
				baos.close();
				return b2;
			} catch (Exception e) {
				w = bitmap.getHeight();
				h = bitmap.getHeight();
			}
		}
	}

	/**
	 * 构建事务ID
	 * 
	 * @param type
	 * @return 返回事务ID
	 */
	private String buildTransaction(final String type) {
		// The ID is the type followed by the current time in milliseconds, so "img" at 1000 ms
		// gives "img1000", and two requests of the same type in the same millisecond get the same
		// ID.
		if (type == null) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			return type + System.currentTimeMillis();
		}
	}

	/**
	 * 构建登录请求的 state
	 * 
	 * @return 返回随机 state
	 */
	private String buildLoginState() {
		// The state is the fixed prefix followed by 32 lowercase hex digits, two per random byte
		// with the high nibble first. A byte 0x3A adds "3a", and a byte of -1 adds "ff" because
		// each shifted value is masked to four bits before conversion.
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder("egls");
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * 检测是否安装
	 * 
	 * @return true = 安装; false = 未安装
	 */
	private boolean checkInstallation() {
		// Reports not installed while the API is still null, which holds until initWeChat has run
		// in a ready state.
		return iwxapi != null ? iwxapi.isWXAppInstalled() : false;
	}

	/**
	 * 获取单实例
	 * 
	 * @return 返回单实例对象
	 */
	public static synchronized WeChatHelper getInstance() {
		if (WeChatHelper.instance == null) {
			WeChatHelper.instance = new WeChatHelper();
		}
		return WeChatHelper.instance;
	}

	/**
	 * 初始化微信组件
	 * 
	 * @param activity
	 */
	private void initWeChat(final Activity activity) {
		// The API is created and registered only once; later changes to weChatAppId from
		// checkState do not reach the instance already registered.
		if (isReady()) {
			if (iwxapi == null) {
				iwxapi = WXAPIFactory.createWXAPI(activity, weChatAppId);
				iwxapi.registerApp(weChatAppId);
			}
			// 微信分享时网络图标尺寸
			THUMB_SIZE = 0;
			if (THUMB_SIZE == 0) {
				THUMB_SIZE = 150;
			}
		}
	}

	/**
	 * 微信请求分享图片
	 * 
	 * @param filePath
	 * @param isTimeline
	 * @param isLocalFile
	 */
	private void shareImage(final String filePath, final boolean isTimeline, final boolean isLocalFile) {
		// requestShare always passes true here. A missing file or one that does not decode to a
		// bitmap sends nothing and produces no callback.
		if (isLocalFile) {
			File file = new File(filePath);
			if (file.exists()) {
				WXImageObject wXImageObject = new WXImageObject();
				wXImageObject.setImagePath(filePath);
				WXMediaMessage mediaMessage = new WXMediaMessage();
				mediaMessage.mediaObject = wXImageObject;
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				// 文件不是可解码的图片时不分享
				if (bitmap == null) {
					return;
				}
				Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
				// 已是缩略图尺寸时返回的是同一张图
				if (thumbBitmap != bitmap) {
					bitmap.recycle();
				}
				// bmpToByteArray recycles thumbBitmap because needRecycle is true.
				mediaMessage.thumbData = bmpToByteArray(thumbBitmap, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = mediaMessage;
				req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				iwxapi.sendReq(req);
			}
		} else {
			// Download, decode and send errors are only printed, and no request is sent.
			try {
				WXImageObject wXImageObject = new WXImageObject();
				WXMediaMessage mediaMessage = new WXMediaMessage();
				mediaMessage.mediaObject = wXImageObject;
				Bitmap bitmap = BitmapFactory.decodeStream(new URL(filePath).openStream());
				Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
				bitmap.recycle();
				mediaMessage.thumbData = bmpToByteArray(thumbBitmap, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = mediaMessage;
				req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				iwxapi.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 微信请求分享音乐
	 * 
	 * @param url
	 * @param bitmap
	 * @param title
	 * @param description
	 * @param isTimeline
	 * @param isMusicLowBandUrl
	 */
	private void shareSound(final String url, final Bitmap bitmap, final String title, final String description,
			final boolean isTimeline, final boolean isMusicLowBandUrl) {
		// Both branches build the same music message; the flag only decides whether the URL goes
		// to musicLowBandUrl or musicUrl. The bitmap must be non-null, and it is recycled while
		// the thumbnail is built.
		if (isMusicLowBandUrl) {
			WXMusicObject music = new WXMusicObject();
			music.musicLowBandUrl = url;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = title;
			msg.description = description;
			msg.thumbData = bmpToByteArray(bitmap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("music");
			req.message = msg;
			req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			iwxapi.sendReq(req);
		} else {
			WXMusicObject music = new WXMusicObject();
			music.musicUrl = url;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = title;
			msg.description = description;
			msg.thumbData = bmpToByteArray(bitmap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("music");
			req.message = msg;
			req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			iwxapi.sendReq(req);
		}
	}

	/**
	 * 微信请求分享字符串
	 * 
	 * @param content
	 * @param isTimeline
	 */
	private void shareText(final String content, final boolean isTimeline) {
		// Null or empty content sends nothing. The text also serves as the message description.
		if (content == null || content.length() == 0) {
			return;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = content;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		iwxapi.sendReq(req);
	}

	/**
	 * 微信请求分享视频
	 * 
	 * @param url
	 * @param bitmap
	 * @param title
	 * @param description
	 * @param isTimeline
	 * @param isVideoLowBandUrl
	 */
	private void shareVideo(final String url, final Bitmap bitmap, final String title, final String description,
			final boolean isTimeline, final boolean isVideoLowBandUrl) {
		// The low-band branch sends no thumbnail and leaves the bitmap untouched; the other branch
		// needs a non-null bitmap and recycles it while building the thumbnail.
		if (isVideoLowBandUrl) {
			WXVideoObject video = new WXVideoObject();
			video.videoLowBandUrl = url;
			WXMediaMessage msg = new WXMediaMessage(video);
			msg.title = title;
			msg.description = description;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			iwxapi.sendReq(req);
		} else {
			WXVideoObject video = new WXVideoObject();
			video.videoUrl = url;
			WXMediaMessage msg = new WXMediaMessage(video);
			msg.title = title;
			msg.description = description;
			msg.thumbData = bmpToByteArray(bitmap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			iwxapi.sendReq(req);
		}
	}

	/**
	 * 微信请求分享链接
	 * 
	 * @param activity
	 * @param title
	 * @param description
	 * @param filePath
	 * @param webpageUrl
	 * @param isTimeline
	 */
	private void shareWebPage(final Activity activity, String title, String description, final String filePath,
			final String webpageUrl, final boolean isTimeline) {

		// Null title and description become "", while empty strings are kept as they are.
		if (title == null) {
			title = "";
		}

		if (description == null) {
			description = "";
		}

		// A null URL sends nothing, but an empty URL is still sent.
		if (webpageUrl != null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webpageUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			Bitmap bmp;
			// The thumbnail comes from the file when a path is given, otherwise from the drawable
			// named "icon" that ResUtil looks up. A path that fails to decode, such as a text
			// file, also falls back to the icon.
			if (filePath == null || filePath.length() == 0) {
				bmp = BitmapFactory.decodeResource(activity.getResources(),
						ResUtil.getDrawableId(activity, "icon"));
			} else {
				bmp = BitmapFactory.decodeFile(filePath);
			}
			// 文件不是可解码的图片时用图标
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(activity.getResources(), ResUtil.getDrawableId(activity, "icon"));
			}
			// The image is scaled to a THUMB_SIZE square, 150x150 after initWeChat, before
			// cropping and encoding.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			msg.thumbData = bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			iwxapi.sendReq(req);
			// bmp is recycled only after the request has been sent; thumbBmp was already freed
			// inside bmpToByteArray.
			bmp.recycle();
		}
	}

	/**
	 * 检测状态
	 * 
	 * @param activity
	 */
	public void checkState(final Activity activity) {
		// Reads are wrapped, so an exception leaves the field holding its earlier value and the
		// check goes on with that value. Debug codes: 1 means no app ID, 2 means no secret, 0
		// means ready.
		try {
			weChatAppId = AppUtil.getAppMeta(activity).getString("wx_app_id", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 检测 WX_APP_ID
		if (TextUtils.isEmpty(weChatAppId)) {
			AGSTester.printDebug("[WeChatHelper - checkState():resultCode = 1]");
			checkState = false;
		} else {
			try {
				weChatSecret = AppUtil.getAppMeta(activity).getString("wx_secret", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 检测 WX_SECRET
			if (TextUtils.isEmpty(weChatSecret)) {
				AGSTester.printDebug("[WeChatHelper - checkState():resultCode = 2]");
				checkState = false;
			} else {
				AGSTester.printDebug("[WeChatHelper - checkState():resultCode = 0]");
				// WX_APP_ID 和 WX_Secret 都通过了检测
				checkState = true;
			}
		}
	}

	/**
	 * 获取微信开放接口
	 * 
	 * @return 返回微信开放接口
	 */
	public IWXAPI getIWXAPI() {
		// Returns null until initWeChat has run; WeChatEntryActivity calls handleIntent on this
		// instance.
		return iwxapi;
	}

	/**
	 * 获取微信 App ID
	 * 
	 * @return 返回微信 App ID
	 */
	public String getWeChatAppId() {
		return weChatAppId;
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
	 * 请求获取访问令牌
	 * 
	 * @param code
	 * @param callback
	 */
	public void requestAccessToken(final String code, final RequestAccessTokenCallback callback) {
		// When not ready nothing runs and the callback is never called. Otherwise the request runs
		// on the AGSHelper executor and the callback fires from inside NetUtil's response handler.
		if (isReady()) {
			AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					// The app ID, secret and login code go as query parameters in a GET to the
					// WeChat OAuth endpoint.
					NetUtil.doGet(0, "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + weChatAppId
							+ "&secret=" + weChatSecret + "&code=" + code
							+ "&grant_type=authorization_code", new NetUtil.OnResponseCallback() {
						@Override
						public void onResponse(int id, int resultCode, String response, String err) {
							String accessToken = null;
							String openId = null;
							// A non-200 status gives null for both values. Because openid is read
							// first, a body with openid but no access_token yields an openId with
							// a null token, and a body with no openid yields both null.
							if (resultCode == 200) {
								try {
									final JSONObject jsonObject = new JSONObject(response);
									if (jsonObject != null) {
										openId = jsonObject.getString("openid").trim();
										accessToken = jsonObject.getString("access_token").trim();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (callback != null) {
								callback.onResponse(accessToken, openId);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * 请求登录
	 * 
	 * @param activity
	 * @param weChatSignInCallback
	 */
	public void requestLogin(final Activity activity, final WeChatSignInCallback weChatSignInCallback) {
		// When not ready, the callback is neither stored nor called.
		if (isReady()) {
			// 初始化微信组件
			initWeChat(activity);
			// The callback is stored before the install check so the missing-app path can report
			// onCancel to it; it replaces any earlier callback.
			WeChatHelper.weChatSignInCallback = weChatSignInCallback;
			if (checkInstallation()) {
				// With a null activity no request is sent and the stored callback never fires.
				if (activity != null) {
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					// The state is kept in the static field that WeChatEntryActivity reads and
					// clears, so a newer login replaces it and a late response to an older request
					// fails the state check.
					req.state = buildLoginState();
					WeChatHelper.weChatLoginState = req.state;
					iwxapi.sendReq(req);
				}
			} else {
				// A missing WeChat app shows a toast from the string resource and reports cancel,
				// not error.
				Toast.makeText(activity, activity.getString(ResUtil.getStringId(activity, "egls_share_wx_uninstalled")), Toast.LENGTH_SHORT).show();
				if (WeChatHelper.weChatSignInCallback != null) {
					WeChatHelper.weChatSignInCallback.onCancel();
				}
			}
		}
	}

	/**
	 * 微信分享
	 * 
	 * @param activity
	 * @param title
	 * @param content
	 * @param filePath
	 * @param url
	 * @param isTimeline
	 */
	public void requestShare(final Activity activity, final String title, final String content, final String filePath,
			final String url, final boolean isTimeline) {
		if (isReady()) {
			AGSTester.printDebug("[WeChatHelper - requestShare():title = " + title + "]");
			AGSTester.printDebug("[WeChatHelper - requestShare():content = " + content + "]");
			AGSTester.printDebug("[WeChatHelper - requestShare():filePath = " + filePath + "]");
			AGSTester.printDebug("[WeChatHelper - requestShare():url = " + url + "]");
			AGSTester.printDebug("[WeChatHelper - requestShare():isTimelineCb = " + isTimeline + "]");
			// 初始化微信组件
			initWeChat(activity);
			if (checkInstallation()) {
				// Content alone is text, a file without a URL is a local image, and any URL is a
				// web page that uses the file as its thumbnail. Null content with no file and no
				// URL sends nothing.
				if (content != null && filePath == null && url == null) {
					// 纯文本
					shareText(content, isTimeline);
				} else if (filePath != null && url == null) {
					// 图片
					shareImage(filePath, isTimeline, true);
				} else if (url != null) {
					// 链接
					shareWebPage(activity, title, content, filePath, url, isTimeline);
				}
			} else {
				// For shares, a missing app only shows the toast; no share callback is made.
				Toast.makeText(activity, activity.getString(ResUtil.getStringId(activity, "egls_share_wx_uninstalled")), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 请求获取用户信息
	 * 
	 * @param accessToken
	 * @param openId
	 * @param callback
	 */
	public void requestUserInfo(final String accessToken, final String openId, final RequestUserInfoCallback callback) {
		if (isReady()) {
			AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					// An empty token or open ID reports ("", -1, "") without a network call, the
					// same values a failed lookup gives.
					if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
						if (callback != null) {
							callback.onResponse("", -1, "");
						}
					} else {
						NetUtil.doGet(0, "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken
								+ "&openid=" + openId, new NetUtil.OnResponseCallback() {
							@Override
							public void onResponse(int id, int resultCode, String response, String err) {
								String nickName = "";
								int gender = -1;
								String headUrl = "";
								// The defaults stay on a non-200 status. Fields are read in order,
								// so a body with a nickname but no sex field keeps that nickname
								// while gender stays -1 and headUrl stays "". Going through
								// toString lets sex parse whether the JSON holds 1 or "1".
								if (resultCode == 200) {
									try {
										final JSONObject jsonObject = new JSONObject(response);
										if (jsonObject != null) {
											nickName = jsonObject.getString("nickname");
											gender = Integer.parseInt(jsonObject.get("sex").toString());
											headUrl = jsonObject.getString("headimgurl");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (callback != null) {
									callback.onResponse(nickName, gender, headUrl);
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * 获取用户信息回调接口
	 */
	public interface RequestUserInfoCallback {
		/**
		 * gender is -1 when the lookup failed or was skipped, and nickName and headUrl are "" in
		 * those cases.
		 */
		public void onResponse(final String nickName, final int gender, final String headUrl);
	}
	
	/**
	 * 获取访问令牌回调接口
	 */
	public interface RequestAccessTokenCallback {
		/**
		 * Both values are null on failure; openId can arrive without an accessToken when the body
		 * lacks access_token.
		 */
		public void onResponse(final String accessToken, final String openId);
	}
	
	/**
	 * 微信登录回调接口
	 */
	public interface WeChatSignInCallback {
		/**
		 * Besides a user cancel, onCancel is also called when requestLogin finds the WeChat app
		 * missing.
		 */
		public void onCancel();

		public void onError(final int errCode, final String errStr);

		/**
		 * Receives the authorization code, which requestAccessToken exchanges for a token and open
		 * ID.
		 */
		public void onSuccess(final String code);
	}
}
