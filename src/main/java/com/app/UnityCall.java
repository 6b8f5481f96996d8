/*
 * Sends messages to Unity's "Call" object and handles calls coming from the game: custom commands
 * arrive as a "name~param" string and are dispatched to the Unity activity, while the game's
 * button maps to the platform's floating menu.
 */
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
    public void callNative(String method, String data) {
        UnityPlayer.UnitySendMessage("Call",method,data);
    }

    //自定义接口
    @Override
    public String Custom(String arg) {
        String name = "";
        String param = "";
        // Splits on "~": "createrole~abc" gives name "createrole" and param "abc", and "levelup"
        // alone gives an empty param. Three or more parts return "" and nothing is done.
        String[] arr = arg.split("\\~");

        if(arr.length==1){
            name = arr[0];
        }else if(arr.length==2)
        {
            name = arr[0];
            param = arr[1];
        }else
            return "";

        // The activity is reached through XLibMgr.Ins.call, which must hold a UnityCall or the
        // cast throws. An unknown name does nothing, and every path returns "".
        if(name.equals("restartApplication")){
            ((UnityCall) XLibMgr.Ins.call).unityActivity.restartApplication();
        }else if(name.equals("createrole")){
            ((UnityCall) XLibMgr.Ins.call).unityActivity.SdkCreateRole(param);
        }else if(name.equals("enterserver")){
            ((UnityCall) XLibMgr.Ins.call).unityActivity.SdkEnterServer(param);
        }else if(name.equals("levelup")){
            ((UnityCall) XLibMgr.Ins.call).unityActivity.SdkLevelUp(param);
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
