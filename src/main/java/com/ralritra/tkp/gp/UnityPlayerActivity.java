/*
 * Unity host activity that connects the game to a platform SDK for init, login, payment and
 * lifecycle events, passing results back through XLibMgr.Ins. onCreate sets up the SDK and XLibMgr
 * once, unless the launch only brought an existing task forward. In that case this instance
 * finishes at once and later skips SDK teardown. Login and payment run on the UI thread and answer
 * through XLibMgr.Ins.call or XLibMgr.Ins.sdkHelp. The payment and role-event methods take
 * '$'-separated argument strings. Activity results, pause, resume, new intents and permission
 * results are forwarded to AGPManager.
 */
package com.ralritra.tkp.gp;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.app.AppSdkHelp;
import com.app.UnityCall;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.support.utils.AppUtil;
import com.ralvoro.hjx.sys.Util;
import com.ralvoro.hjx.sys.XLibMgr;
import com.ralvoro.hjx.vo.UserVo;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {
    private boolean isInit;
    /**
     * True only for an instance finished in onCreate as a duplicate launch; onDestroy reads it.
     */
    public boolean mRepeatCreate = false;
    public final int appid = 0;
    public final String appkey = "YOUR_APP_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent with FLAG_ACTIVITY_BROUGHT_TO_FRONT makes this instance finish before any SDK
        // or XLibMgr setup, so the setup done by the running instance is left as it is.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            mRepeatCreate = true;
            this.finish();
            return;
        }else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Channel sharing is switched on only when the init callback reports code 0; share
            // results are ignored.
            AGPManager.initSDK(this, "" + AppUtil.getVersionName(this),
                    new AGPInitProcessListener() {

                        @Override
                        public void onInitSDK(int code, String msg) {
                            if (code == 0){
                                AGPManager.setOpenChannelShare(true, new OnAGSShareCallback() {
                                    @Override
                                    public void onShare(int requestCode, int resultCode, String msg) {

                                    }
                                });
                            }
                        }
                    });
            XLibMgr.Ins.InitProxy(new UnityCall(this), new AppSdkHelp(this));
            XLibMgr.Ins.startWifiReceiver(this);
        }
    }
    /**
     * Relaunches the app: a new thread starts the package's launch intent with CLEAR_TOP and then
     * kills this process, while the calling thread finishes this activity straight away.
     */
    public void restartApplication() {

        new Thread() {
            @Override
            public void run() {
                //启动Activity
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The launch is requested before the process is killed, so the app can come up
                // again in a new process.
                startActivity(i);
                //End进程
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        this.finish();
    }

    /**
     * Shows the SDK login on the UI thread. Cancelling calls this method again, so the prompt
     * returns until the login succeeds or a failure is reported.
     */
    public void SdkLogin() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AGPManager.eglsLogin(false,new AGPLoginProcessListener() {

                    @Override
                    public void onTokenFailure() {

                    }

                    //登录事件回调
                    @Override
                    public void onLoginProcess(int code, String token, String uin, String error_msg) {
                        // Code 0 is success; any other code reaches Unity as OnLoginFailed.
                        if (code == 0) {
                            UserVo uservo=new UserVo(uin,token);
                            // The user's JSON, built from uin and token, gains a channelid field;
                            // a JSONException on put is only logged and the JSON still goes to
                            // OnLoginSuccess.
                            JSONObject _data = XLibMgr.Ins.sdkHelp.GetJson(uservo);
                            try {
                                _data.put("channelid",Util.GetChannelId(UnityPlayerActivity.this));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            XLibMgr.Ins.call.OnLoginSuccess(_data.toString());
                            // The SDK is told the game was entered only after the success data has
                            // been passed on.
                            AGPManager.onEnterGame();
                        } else {
                            XLibMgr.Ins.sdkHelp.OnLoginFailed(error_msg, "" + code);
                        }
                    }

                    @Override
                    public void onLoginCancel() {
                        SdkLogin();
                    }
                });
            }
        });
    }

    public void SdkLogout() {
        AGPManager.eglsLogout();
        // Logout is reported with an empty argument right after the SDK logout call returns,
        // without waiting for any SDK callback.
        XLibMgr.Ins.sdkHelp.OnLogout("");
    }


    /**
     * Payment values are kept in fields because the UI-thread Runnable reads them after SdkPay
     * returns; a second call before it runs overwrites them.
     */
    String Agent;
    String Amount;
    String Billno;
    String Serverid;
    String productId;
    //应用内支付方式
    public void SdkPay(String arg) {
        // '$' is a regex end anchor, so it is escaped to split on the literal character. Indexes
        // 2, 3, 4 and 12 are read, so arg needs at least 13 fields or an
        // ArrayIndexOutOfBoundsException is thrown.
        final String[] messages = arg.split("\\$");
        if(messages.length==13){
        }
        Agent=messages[2];
        Amount=messages[4];
        Billno=messages[3];
        Serverid=messages[12];
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Agent must be a decimal integer, for example 104 selects tkp.tw.an.490twd; an id
                // not listed leaves productId as the previous payment set it, or null on the
                // first.
                int zfid = Integer.valueOf(Agent);
                if(zfid==131){
                    productId="tkp.tw.an.150twd.card";
                } else  if(zfid==132){
                    productId="tkp.tw.an.490twd.card";
                } else  if(zfid==101){
                        productId="tkp.tw.an.30twd";
                } else  if(zfid==102){
                        productId="tkp.tw.an.150twd";
                } else  if(zfid==103){
                        productId="tkp.tw.an.300twd";
                } else  if(zfid==104){
                        productId="tkp.tw.an.490twd";
                } else  if(zfid==105){
                        productId="tkp.tw.an.990twd";
                } else  if(zfid==106){
                        productId="tkp.tw.an.1490twd";
                } else  if(zfid==107){
                        productId="tkp.tw.an.1990twd";
                } else  if(zfid==108){
                        productId="tkp.tw.an.2990twd";
                } else  if(zfid==109){
                        productId="tkp.tw.an.5990twd";
                }

                // The order reference joins bill number and server id with '*', so Billno 88 and
                // Serverid 5 give 88*5. Cancel and error both report failure with an empty
                // message. Only a finished payment reports success, passing the SDK's callback
                // info.
                AGPManager.eglsPay(Amount,
                        productId, "元宝", Billno+"*"+Serverid, new AGPClientPayProcessListener() {
                            @Override
                            public void onClientPayCancel() {
                                XLibMgr.Ins.sdkHelp.OnPayFail("");
                            }

                            @Override
                            public void onClientPayFinish(String callbackInfo) {
                                XLibMgr.Ins.sdkHelp.OnPaySuccess(callbackInfo);
                            }

                            @Override
                            public void onClientPayError() {
                                //充值失败
                                XLibMgr.Ins.sdkHelp.OnPayFail("");
                            }
                        });

            }
        });
    }


    public void SdkEnterServer(String arg) {
        final String[] messages = arg.split("\\$");
        if(messages.length==11){
        }
    }
    public void SdkCreateRole(String arg) {
        final String[] messages = arg.split("\\$");
        if(messages.length==11){
        }
    }
    public void SdkLevelUp(String arg) {
        final String[] messages = arg.split("\\$");
        if(messages.length==11){
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result reaches the SDK unfiltered, whatever its request code.
        AGPManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A repeated instance never set the SDK up: the running game's SDK stays.
        if (!mRepeatCreate) {
            AGPManager.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, resume and new intents are passed on to the SDK after the superclass handles
        // them.
        AGPManager.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AGPManager.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AGPManager.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the SDK together with this activity, for every request code.
        AGPManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
