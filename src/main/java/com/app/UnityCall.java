package com.app;

import com.norlavex.platform.components.AGPManager;
import com.ralritra.tkp.gp.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.ralvoro.hjx.sdk.BaseCall;
import com.ralvoro.hjx.sys.XLibMgr;

public class UnityCall extends BaseCall {

	public UnityPlayerActivity unityActivity;

    public UnityCall(UnityPlayerActivity act) {
    	super(act);
    	unityActivity=act;
	}
    
    //发送消息给Unity的Call对象
    @Override
    public void callNative(String method_name, String data) {
        // The target must be a Unity GameObject named "Call" that has a method with this name, or
        // the message is dropped.
        UnityPlayer.UnitySendMessage("Call",method_name,data);
    }

    //自定义接口
    @Override
    public String Custom(String arg1) {
        String strName = "";
        String strP = "";
        // The argument is "name" or "name~param", and anything with more than one "~" returns ""
        // with no action.
        String[] arr = arg1.split("\\~");

        if(arr.length==1){
            strName = arr[0];
        }else if(arr.length==2)
        {
            strName = arr[0];
            strP = arr[1];
        }else
            return "";

        // Unknown names fall through, and the call always returns "".
        if(strName.equals("restartApplication")){
            ((UnityCall) XLibMgr.Ins.call).unityActivity.restartApplication();
        }else if(strName.equals("createrole")){
            ((UnityCall) XLibMgr.Ins.call).unityActivity.SdkCreateRole(strP);
        }else if(strName.equals("enterserver")){
            ((UnityCall) XLibMgr.Ins.call).unityActivity.SdkEnterServer(strP);
        }else if(strName.equals("levelup")){
            ((UnityCall) XLibMgr.Ins.call).unityActivity.SdkLevelUp(strP);
        }
        return "";
    }

    // The game's button is the platform's floating menu.
    @Override
    public void ShowButton() {
        unityActivity.runOnUiThread(AGPManager::showFloateMenu);
    }

    @Override
    public void HiddeButton() {
        unityActivity.runOnUiThread(AGPManager::hideFloateMenu);
    }

}
