package com.norlavex.socialization.backend;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Shows a system notification for FCM messages that carry a notification payload. Data-only
 * messages are only logged.
 */
public class AGSPushMessageService extends FirebaseMessagingService
{
	
	private void sendNotification(String title, String text)
	{
		// An icon of 0 makes the overload fall back to the game activity's application icon.
		sendNotification(title, text, 0);
	}
	
	private void sendNotification(String title, String text, int icon)
	{
		// Starts as true, so a lookup that fails or finds no meta-data leaves the notification
		// without a tap action.
		boolean missingMetaData = true;
		try
		{
			missingMetaData = getApplicationInfo().metaData == null;
		} catch (NullPointerException ex)
		{
		}
		
		// Request code 0 and notification id 0 are reused every time, so each new message replaces
		// the previously shown notification.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, AppUtil.getLaunchIntent(this, getPackageName()), PendingIntent.FLAG_ONE_SHOT);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Falls back to the game activity's icon, which requires EglsBase.gameActivity to be set
		// before a message arrives.
		int nIcon = icon > 0 ? icon : AppUtil.getAppInfo(EglsBase.gameActivity).icon;
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(nIcon).setContentTitle(title).setContentText(text).setAutoCancel(true).setSound(defaultSoundUri);
		if (!missingMetaData)
			notificationBuilder.setContentIntent(pendingIntent);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A notify id of 0 means only one notification from this service is visible at a time.
		notificationManager.notify(0, notificationBuilder.build());
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		AGSTester.printDebug("AGSPushMessageService -> onMessageReceived():from = " + remoteMessage.getFrom());
		
		// The data payload is only logged here. It never reaches the game.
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
