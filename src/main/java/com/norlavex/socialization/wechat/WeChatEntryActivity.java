/*
 * Receives the results the WeChat app sends back and turns them into calls on the sign-in callback
 * kept by WeChatHelper or on the shared share callback in AGSHelper. onCreate and onNewIntent both
 * pass the intent to the IWXAPI held by WeChatHelper, which calls back into onResp. Auth responses
 * go to the login handler and every other type goes to the share handler, then the activity
 * finishes. The login handler compares the returned state with the one WeChatHelper stored when it
 * sent the request, so WeChatHelper must have created its IWXAPI before this activity runs.
 */
package com.norlavex.socialization.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * 登录后结果响应
	 * 
	 * @param iBaseResp
	 */
	private void onLoginResponse(BaseResp iBaseResp) {
		// The cast relies on onResp routing only COMMAND_SENDAUTH responses here.
		SendAuth.Resp resp = (SendAuth.Resp) iBaseResp;
		AGSTester.printDebug("WeChatEntryActivity -> onLoginResponse():errCode = " + iBaseResp.errCode);
		AGSTester.printDebug("WeChatEntryActivity -> onLoginResponse():authCode = " + resp.code);
		// The stored state is read and cleared before any branch, so each login request's state
		// matches at most one response; a repeated response finds null and fails the check.
		String expectedState = WeChatHelper.weChatLoginState;
		WeChatHelper.weChatLoginState = null;
		// Error codes not listed here fall through with no callback.
		switch (iBaseResp.errCode) {
		// All five failure codes go to onError with the SDK's code and message unchanged.
		case BaseResp.ErrCode.ERR_BAN:
		case BaseResp.ErrCode.ERR_UNSUPPORT:
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_SENT_FAILED:
		case BaseResp.ErrCode.ERR_COMM:
			if (WeChatHelper.weChatSignInCallback != null) {
				WeChatHelper.weChatSignInCallback.onError(iBaseResp.errCode, iBaseResp.errStr);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (WeChatHelper.weChatSignInCallback != null) {
				WeChatHelper.weChatSignInCallback.onCancel();
			}
			break;
		case BaseResp.ErrCode.ERR_OK:
			if (WeChatHelper.weChatSignInCallback != null) {
				// A success counts only when the returned state equals the stored one; a missing
				// stored state or a mismatch is reported as ERR_AUTH_DENIED with "invalid state",
				// and the auth code is not passed on.
				if (expectedState != null && expectedState.equals(resp.state)) {
					WeChatHelper.weChatSignInCallback.onSuccess(resp.code);
				} else {
					WeChatHelper.weChatSignInCallback.onError(BaseResp.ErrCode.ERR_AUTH_DENIED, "invalid state");
				}
			}
			break;
		}
	}

	/**
	 * 分享后结果响应
	 * 
	 * @param iBaseResp
	 */
	private void onShareResponse(BaseResp iBaseResp) {
		// OK and user cancel map to success and cancel with an empty message, the four failure
		// codes map to error with the SDK's message, and any other code reports nothing.
		switch (iBaseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (AGSHelper.onAGSShareCallback != null) {
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_WECHAT, AGSGlobal.AGS_RESULT_SHARE_SUCCESS, "");
			}
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (AGSHelper.onAGSShareCallback != null) {
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_WECHAT, AGSGlobal.AGS_RESULT_SHARE_CANCEL, "");
			}
			break;

		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if (AGSHelper.onAGSShareCallback != null) {
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_WECHAT, AGSGlobal.AGS_RESULT_SHARE_ERROR,
						iBaseResp.errStr);
			}
			break;

		case BaseResp.ErrCode.ERR_COMM:
			if (AGSHelper.onAGSShareCallback != null) {
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_WECHAT, AGSGlobal.AGS_RESULT_SHARE_ERROR,
						iBaseResp.errStr);
			}
			break;

		case BaseResp.ErrCode.ERR_UNSUPPORT:
			if (AGSHelper.onAGSShareCallback != null) {
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_WECHAT, AGSGlobal.AGS_RESULT_SHARE_ERROR,
						iBaseResp.errStr);
			}
			break;

		case BaseResp.ErrCode.ERR_SENT_FAILED:
			if (AGSHelper.onAGSShareCallback != null) {
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_WECHAT, AGSGlobal.AGS_RESULT_SHARE_ERROR,
						iBaseResp.errStr);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent returns false when the intent carries no WeChat result, so the activity
		// closes without dispatching anything.
		if (!WeChatHelper.getInstance().getIWXAPI().handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that getIntent returns the new result rather than the intent
		// that started the activity.
		setIntent(intent);
		if (!WeChatHelper.getInstance().getIWXAPI().handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests started from WeChat are accepted and ignored.
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		AGSTester.printDebug("[WeChatEntryActivity - onResp():type = " + resp.getType() + "]");

		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			onLoginResponse(resp);
			break;
		default:
			onShareResponse(resp);
			break;
		}

		// The activity finishes after every response, whatever its type.
		finish();
	}
}
