/*
 * Background service that, once started, polls the native layer every 100 ms on the shared
 * AGPHelper executor and rebroadcasts two of its state codes to the app. The static isRunning flag
 * keeps repeated start commands from launching a second loop. onDestroy clears that flag, which
 * ends the loop at its next check. The static me reference, set in onCreate, lets the worker
 * thread reach string resources.
 */
package com.norlavex.platform.backend;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.utils.ResUtil;

public class AGPNetworkCommunicationService extends Service {

    private static AGPNetworkCommunicationService me = null;

    /**
     * Shared by the worker started in onStartCommand and by onDestroy; the worker loops while it
     * is true.
     */
    private static boolean isRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns null, so clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        me = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.print("AGPNetworkCommunicationService -> onStartCommand()");
        super.onStartCommand(intent, flags, startId);
        AGPDebugUtil.printInfo(getString(ResUtil.getStringId(AGPNetworkCommunicationService.this, "egls_agp_sys_tip_41")));
        AGPHelper.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // A start command that arrives while the loop runs finds isRunning true, so its
                // runnable returns at once and only one poll loop exists.
                if (!isRunning) {
                    isRunning = true;
                    // poll the native layer and broadcast state codes 2 and 3
                    while (isRunning) {
                        try {
                            // Sleeps before each poll; an interrupt is only logged, and the loop
                            // keeps going.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        int stateCode = NativeManager.run();
                        // Only codes 2 and 3 go out as "com.norlavex.platform.RECEIVER" broadcasts
                        // with the stateCode extra, and all other codes are dropped.
                        if (stateCode == 2 || stateCode == 3) {
                            Intent intent = new Intent("com.norlavex.platform.RECEIVER");
                            intent.putExtra("stateCode", stateCode);
                            sendBroadcast(intent);
                            AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_42")));
                        }
                    }
                }
            }
        });
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }
}
