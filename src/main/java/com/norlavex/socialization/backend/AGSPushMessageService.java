/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications. onMessageReceived
 * logs the sender and any data payload. Only a message carrying a notification payload is passed
 * on, through the two-argument sendNotification, to the builder overload. That overload picks an
 * icon, makes sure the notification channel exists on Android 8 and later, and posts the
 * notification. It attaches a tap action that opens the app's launch intent only when the
 * application has meta-data.
 */
package com.norlavex.socialization.backend;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.ResUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AGSPushMessageService extends FirebaseMessagingService
{
	
	private static final String CHANNEL_ID = "egls_push";
	
	private void sendNotification(String title, String text)
	{
		// An icon of 0 makes the overload fall back to the application's icon.
		sendNotification(title, text, 0);
	}
	
	private void sendNotification(String title, String text, int icon)
	{
		// Starts as true so that, if reading the meta-data throws, the notification is still
		// posted but without a tap action.
		boolean missingMetaData = true;
		try
		{
			missingMetaData = getApplicationInfo().metaData == null;
		} catch (NullPointerException ex)
		{
		}
		
		// FLAG_ONE_SHOT makes this PendingIntent usable only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, AppUtil.getLaunchIntent(this, getPackageName()), PendingIntent.FLAG_ONE_SHOT);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Falls back to the application's icon, also when a message wakes the app without its game
		// activity.
		int nIcon = icon > 0 ? icon : getApplicationInfo().icon;
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8 a notification shows only in a channel.
		if (Build.VERSION.SDK_INT >= 26)
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(ResUtil.getStringId(this, "egls_ags_push_channel")), NotificationManager.IMPORTANCE_DEFAULT));
		
		// setAutoCancel removes the notification from the shade once it is tapped.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(nIcon).setContentTitle(title).setContentText(text).setAutoCancel(true).setSound(defaultSoundUri);
		if (!missingMetaData)
			notificationBuilder.setContentIntent(pendingIntent);
		
		// Every notification is posted with id 0, so a new message replaces the one still shown
		// instead of adding another.
		notificationManager.notify(0, notificationBuilder.build());
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		AGSTester.printDebug("AGSPushMessageService -> onMessageReceived():from = " + remoteMessage.getFrom());
		
		// Data payloads are only logged; nothing below acts on them.
		if (remoteMessage.getData().size() > 0)
		{
			AGSTester.printDebug("AGSPushMessageService -> onMessageReceived():data = " + remoteMessage.getData());
		}
		
		if (remoteMessage.getNotification() != null)
		{
			String notificationTitle = remoteMessage.getNotification().getTitle();
			String notificationBody = remoteMessage.getNotification().getBody();
			AGSTester.printDebug("AGSPushMessageService -> onMessageReceived():title = " + notificationTitle);
			AGSTester.printDebug("AGSPushMessageService -> onMessageReceived():text = " + notificationBody);
			sendNotification(notificationTitle, notificationBody);
		}
	}
	
}
