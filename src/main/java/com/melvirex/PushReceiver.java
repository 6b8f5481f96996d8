/*
 * Starts PushService when the device finishes booting, and on each minute tick starts it at most
 * once per calendar day in each of two windows. The windows are hour 12–13 and hour 18–19. Each
 * window has its own yyyy-MM-dd date in the app's private SharedPreferences. A fetch flag is sent
 * only when that date's year or day of year differs from today.
 */
package com.melvirex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class PushReceiver extends BroadcastReceiver {
    /**
     * Preference key of the date, as yyyy-MM-dd, on which the noon-window fetch counts as done;
     * the 18 key serves the evening window the same way.
     */
    public static final String KEY_VITGET12_TIME = "KEY_VITGET12_TIME";
    public static final String KEY_VITGET18_TIME = "KEY_VITGET18_TIME";
    @Override
    public void onReceive(Context context, Intent intent) {
        // No flag is sent on boot; PushService reads a missing flag as 0, which matches none of
        // its cases.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent rIntent = new Intent(context, PushService.class);
            context.startService(rIntent);
        }else if(Intent.ACTION_TIME_TICK.equals(intent.getAction())){
            Calendar calendar = Calendar.getInstance();
            int hour= calendar.get(Calendar.HOUR_OF_DAY);
            // HOUR_OF_DAY runs 0 to 23, so this window spans 12:00 to 13:59 local time, and 14:00
            // falls through to the evening test.
            if(hour>=12 && hour<14){
                SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                Calendar oldCalendar = Calendar.getInstance();
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // With no date stored, the default 1970-01-01 parses to year 1970, which
                    // differs from the current year, so the first tick in the window starts the
                    // fetch.
                    Date date = sdf.parse(sp.getString(KEY_VITGET12_TIME,"1970-01-01"));
                    oldCalendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                int oldyear = oldCalendar.get(Calendar.YEAR);
                int oldday = oldCalendar.get(Calendar.DAY_OF_YEAR);
                int year = calendar.get(Calendar.YEAR);
                int dayofYear = calendar.get(Calendar.DAY_OF_YEAR);
                // Day of year alone repeats every year: day 150 of one year and day 150 of the
                // next differ only by year, so both are compared.
                if(oldyear!=year||oldday!=dayofYear){
                    Intent rIntent = new Intent(context, PushService.class);
                    rIntent.putExtra(PushService.FLAG_INTENT, PushService.FLAG_VIT_GET12_FETCH);
                    context.startService(rIntent);
                }
            }else if(hour>=18 && hour<20){
                SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                Calendar oldCalendar = Calendar.getInstance();
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf.parse(sp.getString(KEY_VITGET18_TIME,"1970-01-01"));
                    oldCalendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                int oldyear = oldCalendar.get(Calendar.YEAR);
                int oldday = oldCalendar.get(Calendar.DAY_OF_YEAR);
                int year = calendar.get(Calendar.YEAR);
                int dayofYear = calendar.get(Calendar.DAY_OF_YEAR);
                if(oldyear!=year||oldday!=dayofYear){
                    Intent rIntent = new Intent(context, PushService.class);
                    rIntent.putExtra(PushService.FLAG_INTENT, PushService.FLAG_VIT_GET18_FETCH);
                    context.startService(rIntent);
                }
            }
        }
    }
}
