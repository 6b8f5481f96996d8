/*
 * Started service that acts on a numbered flag passed in the flag_intent extra and keeps a
 * PushReceiver registered for minute ticks from onCreate to onDestroy. That receiver starts this
 * service with the noon or evening flags. Starts are handled only while this app's own activity is
 * not on top. A request flag schedules a wakeup alarm that restarts the service with the fetch
 * flag after a delay read from private SharedPreferences.
 */
package com.melvirex;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.List;

public class PushService extends Service {

    public static final String KEY_SP_VIT_SWITCH = "KEY_SP_VIT_SWITCH";
    public static final String KEY_SP_VIT_DELAY = "KEY_SP_VIT_DELAY";
    public static final String KEY_SP_VIT_GET12_SWITCH = "KEY_SP_VIT_GET12_SWITCH";
    public static final String KEY_SP_VIT_GET18_SWITCH = "KEY_SP_VIT_GET18_SWITCH";

    /**
     * Extra carrying one of the four flag values below; a missing extra reads as 0, which matches
     * no case.
     */
    public static final String FLAG_INTENT = "flag_intent";

    public static final int FLAG_VIT_REQUEST = 0x1;
    public static final int FLAG_VIT_FETCH = 0x2;

    public static final int FLAG_VIT_GET12_FETCH = 0x3;
    public static final int FLAG_VIT_GET18_FETCH = 0x4;


    private BroadcastReceiver mReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // TIME_TICK reaches only receivers registered at run time: the noon and evening windows.
        mReceiver = new PushReceiver();
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it recreates this sticky service after killing it,
        // so only the registration from onCreate happens then.
        if (intent != null) {

            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // getRunningTasks(1) returns at most the top task, none while this app has no task (boot).
            List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(1);
            // An empty string never equals a package name, so with no running task the request is
            // handled.
            String topPackageName = rti.isEmpty() ? "" : rti.get(0).topActivity.getPackageName();
            if(!getPackageName().equals(topPackageName)){
                SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                int flagIntent = intent.getIntExtra(FLAG_INTENT, 0);
                switch (flagIntent) {
                    case FLAG_VIT_GET12_FETCH:{
                        sp.getInt(KEY_SP_VIT_GET12_SWITCH, 0);
                    }
                        break;
                    case FLAG_VIT_GET18_FETCH:
                        sp.getInt(KEY_SP_VIT_GET18_SWITCH, 0);
                        break;
                    case FLAG_VIT_REQUEST:
                        // The delay is stored as an int of milliseconds and widened to long; zero,
                        // a negative value or an unset key schedules nothing.
                        long delaymillis = sp.getInt(KEY_SP_VIT_DELAY, 0);
                        if (delaymillis > 0) {
                            Intent rIntent = new Intent(this, PushService.class);
                            rIntent.putExtra(FLAG_INTENT, FLAG_VIT_FETCH);
                            // Request code 0 with FLAG_UPDATE_CURRENT yields the same
                            // PendingIntent each time, so a later request updates its extras and
                            // set replaces the earlier alarm instead of adding another.
                            PendingIntent pIntent = PendingIntent.getService(this, 0, rIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            // ELAPSED_REALTIME_WAKEUP counts time since boot including sleep and
                            // wakes the device; a delay of 60000 starts the service with
                            // FLAG_VIT_FETCH about one minute later.
                            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delaymillis, pIntent);
                        }
                        break;
                    case FLAG_VIT_FETCH:
                        sp.getInt(KEY_SP_VIT_SWITCH, 0);
                        break;
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the tick receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }
}
