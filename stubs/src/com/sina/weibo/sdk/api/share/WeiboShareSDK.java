// Stand-in for the Weibo share SDK (old share API): hands the request to the Weibo app (package com.sina.weibo), whose reply
// comes back to the sharing activity as a new Intent with action ACTION_SDK_REQ_ACTIVITY and extras _weibo_resp_errcode / _errstr.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WeiboShareSDK {
    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            // Always true in this stub, which contacts nothing; the Weibo share SDK's registerApp
            // registers the app key with the installed Weibo client.
            public boolean registerApp() {
                return true;
            }

            public boolean isWeiboAppInstalled() {
                try {
                    return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0) != null;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (!isWeiboAppInstalled()) return false;
                Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY").setPackage(WEIBO_PACKAGE);
                intent.putExtra("_weibo_appKey", appKey).putExtra("_weibo_transaction", request.transaction);
                intent.putExtra("_weibo_message_text", request.multiMessage.textObject != null ? request.multiMessage.textObject.text : null);
                intent.putExtra("_weibo_message_image", request.multiMessage.imageObject != null);
                intent.putExtra("_weibo_caller", activity.getComponentName().getClassName());
                activity.startActivity(intent);
                return true;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !ACTION_SDK_REQ_ACTIVITY.equals(intent.getAction())) return false;
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
                response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
