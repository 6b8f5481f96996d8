/*
 * Drives QQ sign-in and QQ sharing through the Tencent SDK, using one lazily created instance.
 * checkState reads the QQ app id from the application meta-data and sets the flag that gates the
 * public methods. requestLogin and requestShare call initTencent, which builds the Tencent object
 * and its login and share listeners once. On a successful sign-in, the login listener stores the
 * token and open id, and updateUserInfo then fetches the profile and reports openId, token and
 * nickname to the TencentSignInCallback. Share results go to the static
 * AGSHelper.onAGSShareCallback. Results only arrive if the host activity forwards onActivityResult
 * here.
 */
package com.norlavex.socialization.tencent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p/>
 * Description: 腾讯（QQ登录、QQ分享、QQ空间分享） 
 * </p>
 * 
 */
public class TencentHelper {
	private static TencentHelper instance = null;

	/**
	 * Both listeners are created together with mTencent in initTencent and stay null before that,
	 * so onActivityResult ignores results until then.
	 */
	private IUiListener mLoginIUiListener;
	private IUiListener mShareIUiListener;

	private boolean checkState = false;
	private String qqAppId = null;

	private Tencent mTencent;
	private UserInfo mUserInfo;

	/**
	 * Replaced on every requestLogin; the listeners read it when they fire, so results go to the
	 * most recent caller.
	 */
	private TencentSignInCallback mTencentSignInCallback;

	private int tencentRequestCode = -1;

	private TencentHelper() {

	}

	/**
	 * Opens an HTTP connection to the URL and decodes the stream into a bitmap, returning null on
	 * an I/O error or out-of-memory. It does network I/O, so it is called only from the background
	 * thread in updateUserInfo.
	 */
	private Bitmap getBitmap(String avatarUrl) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(avatarUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 
	 * <p/>
	 * Description: 回调 
	 * </p>
	 *
	 */
	public interface TencentSignInCallback {
		/**
		 * nickname is "" when the profile has none or it cannot be read.
		 */
		void onSuccess(String openId, String accessToken, String nickname);

		void onCancel();

		void onError();
	}

	public static synchronized TencentHelper getInstance() {
		if (instance == null) {
			instance = new TencentHelper();
		}
		return instance;
	}

	/**
	 * 初始化腾讯相关的监听器
	 *
	 */
	private void initTencent(final Activity activity) {
		if (isReady()) {
			// The SDK object is created once with the app id current at that time; a later
			// checkState with a different id does not rebuild it.
			if (mTencent == null) {
				mTencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());

				mLoginIUiListener = new IUiListener() {
					@Override
					public void onCancel() {
						AGSTester.printDebug("LoginIUiListener -> onCancel()");
						if (mTencentSignInCallback != null) {
							mTencentSignInCallback.onCancel();
						}
					}

					@Override
					public void onComplete(Object response) {
						AGSTester.printDebug("LoginIUiListener -> onComplete()");
						// A null response and an empty JSON object are both reported as errors.
						if (response == null) {
							if (mTencentSignInCallback != null) {
								mTencentSignInCallback.onError();
							}
						} else {
							JSONObject jsonObject = (JSONObject) response;
							if (jsonObject != null && jsonObject.length() == 0) {
								if (mTencentSignInCallback != null) {
									mTencentSignInCallback.onError();
								}
							} else {
								try {
									// getString throws when a key is missing, which lands in the
									// catch below and reports onError.
									String accessToken = jsonObject.getString("access_token");
									String expiresIn = jsonObject.getString("expires_in");
									String openId = jsonObject.getString("openid");

									// The token is stored only when all three values are
									// non-empty. updateUserInfo still runs either way and reports
									// an error itself if the session is not valid.
									if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(openId)) {
										mTencent.setAccessToken(accessToken, expiresIn);
										mTencent.setOpenId(openId);
									}
									updateUserInfo(openId, accessToken, activity);
								} catch (Exception e) {
									e.printStackTrace();
									if (mTencentSignInCallback != null) {
										mTencentSignInCallback.onError();
									}
								}
							}
						}
					}

					@Override
					public void onError(UiError uiError) {
						AGSTester.printDebug("LoginIUiListener -> onError()");
						if (mTencentSignInCallback != null) {
							mTencentSignInCallback.onError();
						}
					}
				};

				mShareIUiListener = new IUiListener() {
					@Override
					public void onCancel() {
						AGSTester.printDebug("ShareIUiListener -> onCancel()");
						if (AGSHelper.onAGSShareCallback != null) {
							// Cancel and success pass an empty message to the share callback.
							AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_QQ, AGSGlobal.AGS_RESULT_SHARE_CANCEL, "");
						}
					}

					@Override
					public void onComplete(Object response) {
						AGSTester.printDebug("ShareIUiListener -> onComplete()");
						if (AGSHelper.onAGSShareCallback != null) {
							AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_QQ, AGSGlobal.AGS_RESULT_SHARE_SUCCESS, "");
						}
					}

					@Override
					public void onError(UiError uiError) {
						AGSTester.printDebug("ShareIUiListener -> onError()");
						if (AGSHelper.onAGSShareCallback != null) {
							// An error passes the SDK message through.
							AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_QQ, AGSGlobal.AGS_RESULT_SHARE_ERROR, uiError.errorMessage);
						}
					}
				};
			}
		}
	}

	/**
	 * 分享图片
	 *
	 */
	private void shareImage(Activity activity, String title, String summary, String filePath, String targetUrl) {
		// Only the local file path is sent; title, summary and targetUrl are not used for an image
		// share.
		final Bundle params = new Bundle();

		// image-only share type
		params.putInt("req_type", 5);
		params.putString("imageLocalUrl", filePath);

		// If initTencent has not created the SDK object, nothing is sent and no share callback
		// fires.
		if (mTencent != null) {
			mTencent.shareToQQ(activity, params, mShareIUiListener);
		}
	}

	/**
	 * 分享文字
	 *
	 */
	private void shareText(Activity activity, String title, String summary, String targetUrl) {
		final Bundle params = new Bundle();

		// default (text and link) share type
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		// A null or empty link becomes "".
		params.putString("targetUrl", TextUtils.isEmpty(targetUrl) ? "" : targetUrl);

		if (mTencent != null) {
			mTencent.shareToQQ(activity, params, mShareIUiListener);
		}
	}

	/**
	 * 更新用户信息
	 *
	 */
	private void updateUserInfo(final String openId, final String accessToken, final Activity activity) {
		// With no valid session the sign-in callback hears an error.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onCancel() {
					AGSTester.printDebug("UserInfoIUiListener -> onCancel()");
					if (mTencentSignInCallback != null) {
						mTencentSignInCallback.onCancel();
					}
				}

				@Override
				public void onComplete(Object response) {
					// Stays "" when the profile lacks "nickname" or reading it fails.
					String nickname = "";
					final JSONObject jsonObject = (JSONObject) response;
					if (jsonObject.has("nickname")) {
						try {
							nickname = jsonObject.getString("nickname");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					AGSTester.printDebug("UserInfoIUiListener -> onComplete");
					if (mTencentSignInCallback != null) {
						// Success is delivered before the avatar download starts, so the download
						// never changes the sign-in result.
						mTencentSignInCallback.onSuccess(openId, accessToken, nickname);
					}

					// The avatar is fetched on its own thread because getBitmap does blocking
					// network I/O.
					new Thread() {
						@Override
						public void run() {
							if (jsonObject.has("figureurl")) {
								try {
									getBitmap(jsonObject.getString("figureurl_qq_2"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
				}

				@Override
				public void onError(UiError uiError) {
					AGSTester.printDebug("UserInfoIUiListener -> onError)");
					if (mTencentSignInCallback != null) {
						mTencentSignInCallback.onError();
					}
				}
			};

			// A new UserInfo is built from the SDK's current token on each call.
			mUserInfo = new UserInfo(activity, mTencent.getQQToken());
			mUserInfo.getUserInfo(listener);
		} else if (mTencentSignInCallback != null) {
			mTencentSignInCallback.onError();
		}
	}

	/**
	 * 检测配置信息
	 *
	 */
	public void checkState(Activity activity) {
		// A missing or empty "qq_app_id" leaves the helper not ready; resultCode 1 in the debug
		// log marks that case and 0 marks a found id.
		qqAppId = AppUtil.getAppMeta(activity).getString("qq_app_id", null);
		if (TextUtils.isEmpty(qqAppId)) {
			AGSTester.printDebug("[TencentHelper - checkState():resultCode = 1]");
			checkState = false;
		} else {
			AGSTester.printDebug("[TencentHelper - checkState():resultCode = 0]");
			checkState = true;
		}
	}

	public boolean isReady() {
		return checkState;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When not ready, all activity results are ignored.
		if(isReady()) {
			// 11101: login request
			if (mLoginIUiListener != null && requestCode == 11101) {
				AGSTester.printDebug("TencentHelper -> onActivityResult():requestCode = " + requestCode);
				AGSTester.printDebug("TencentHelper -> onActivityResult():resultCode = " + resultCode);
				// A non-OK login result is reported as a cancel without going through the SDK.
				if (resultCode == Activity.RESULT_OK) {
					Tencent.handleResultData(data, mLoginIUiListener);
				} else {
					if (mTencentSignInCallback != null) {
						mTencentSignInCallback.onCancel();
					}
				}
			}
			// 10103 / 10104: QQ share / QZone share requests
			if (mShareIUiListener != null && (requestCode == 10103 || requestCode == 10104)) {
				AGSTester.printDebug("TencentHelper -> onActivityResult():requestCode = " + requestCode);
				AGSTester.printDebug("TencentHelper -> onActivityResult():resultCode = " + resultCode);
				// A non-OK share result reaches no share callback at all.
				if (resultCode == Activity.RESULT_OK) {
					Tencent.handleResultData(data, mShareIUiListener);
				}
			}
		}
	}

	/**
	 * 请求登录
	 *
	 */
	public void requestLogin(Activity activity, boolean isLogout, TencentSignInCallback callback) {
		if(isReady()) {
			// The user is logged out only when isLogout is set and a session exists, which forces
			// a fresh login below.
			if (mTencent != null && mTencent.isSessionValid() && isLogout) {
				mTencent.logout(activity);
			}
	
			// Stored before initTencent so the listeners it creates report to this caller.
			mTencentSignInCallback = callback;
	
			try {
				initTencent(activity);
				// A still-valid session skips the login screen and goes straight to the profile
				// fetch.
				if (!mTencent.isSessionValid()) {
					mTencent.login(activity, "all", mLoginIUiListener);
				} else {
					updateUserInfo(mTencent.getOpenId(), mTencent.getAccessToken(), activity);
				}
			} catch (Exception e) {
				// An exception is only printed, so the callback may never hear a result.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 请求分享
	 *
	 */
	public void requestShare(Activity activity, String title, String content, String filePath, String url) {
		if(isReady()) {
			AGSTester.printDebug("[TencentHelper - requestShare():title = " + title + "]");
			AGSTester.printDebug("[TencentHelper - requestShare():content = " + content + "]");
			AGSTester.printDebug("[TencentHelper - requestShare():filePath = " + filePath + "]");
			AGSTester.printDebug("[TencentHelper - requestShare():url = " + url + "]");
	
			try {
				initTencent(activity);
				// Without a file the share uses title, content as summary and the url as link;
				// with a file only the image is shared.
				if (filePath == null) {
					shareText(activity, title, content, url);
				} else {
					shareImage(activity, title, content, filePath, url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
