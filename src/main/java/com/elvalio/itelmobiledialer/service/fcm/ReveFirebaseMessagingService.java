/*
 * Handles pushes and token changes from Firebase Cloud Messaging. onMessageReceived takes a
 * message only when its data map is non-empty, reads link, title, body and type, and passes them
 * to showMessageNotification. That method stores them as an Attachment row, opens DialogActivity
 * with the text and posts a high-priority notification, in that order. onNewToken saves the token
 * under the same "gcm_registration_id" preference that RegistrationTokenListener writes, so
 * whichever write comes later is the one that remains.
 */
package com.elvalio.itelmobiledialer.service.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvalio.itelmobiledialer.dialer.NotificationActivity;
import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.elvalio.itelmobiledialer.util.ByteUtils;
import com.elvalio.itelmobiledialer.util.MediaUtil;
import com.silverdialer.app.R;

import app.db.Attachment;
import app.db.DatabaseHelper;
import logging.core.Logger2;
import app.util.helpers.MiscHelpers;

public class ReveFirebaseMessagingService extends FirebaseMessagingService
{

	/**
	 * handles push notifications received from FCM server
	 * and take actions according payload received from server
	 * <p>
	 *
	 * @param remoteMessage {@link RemoteMessage}
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// Any exception while reading or showing the message is logged and the message is dropped;
		// steps already done, such as the database insert, stay done.
		try
		{
			// Messages with an empty data map are ignored entirely, even when the notification payload is present.
			if (remoteMessage.getData().size() > 0)
			{
				String link = "";
				if (remoteMessage.getData().containsKey("link"))
					link = remoteMessage.getData().get("link");

				String title = "";
				// Title and body prefer the notification's title and body when they are non-empty, and otherwise
				// fall back to the "title" and "body" data keys; missing values stay "".
				if (remoteMessage.getNotification() != null && !TextUtils.isEmpty(remoteMessage.getNotification().getTitle()))
					title = remoteMessage.getNotification().getTitle();
				else if (remoteMessage.getData().containsKey("title"))
					title = remoteMessage.getData().get("title");

				String message = "";
				if (remoteMessage.getNotification() != null && !TextUtils.isEmpty(remoteMessage.getNotification().getBody()))
					message = remoteMessage.getNotification().getBody();
				else if (remoteMessage.getData().containsKey("body"))
					message = remoteMessage.getData().get("body");

				// Type is used only to pick the stored media type through Attachment.getMediaType.
				String type = "";
				if (remoteMessage.getData().containsKey("type"))
					type = remoteMessage.getData().get("type");

				Logger2.info("From: " + remoteMessage.getFrom() + " message: " + message + " title: " + title + " link: " + link + " type: " + type);
				showMessageNotification(title, message, link, type);
			}
		} catch (Exception ex)
		{
			Logger2.error(ex, "Exception parsing notification");
			Logger2.exception(ex);
		}
	}

	/**
	 * Called when a new token for the default Firebase project is generated.
	 * <p>
	 *
	 * @param token {@link String}
	 */
	@Override
	public void onNewToken(String token)
	{
		Logger2.warn(MiscHelpers.concatStrings("FCM token: ", token));

		// A null token is ignored; otherwise the token is written only when it differs from the
		// stored value.
		if (token != null)
		{
			String storedToken = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("gcm_registration_id", "");
			if (!storedToken.equals(token))
				getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("gcm_registration_id", token).apply();
		}
	}

	/**
	 * show notification after storing notification content into database
	 * and also start a dialog activity showing the message
	 * <p>
	 *
	 * @param title, message, link, type {@link String}
	 */
	private void showMessageNotification(String title, String message, String link, String type)
	{

		//------------- MESSAGE ENTRY --------------
		Logger2.info("Going to create message entry!!");

		// The Attachment row carries the push content: filePath holds the body, fileName the
		// title, mimeType the link and size the receive time in milliseconds.
		Attachment attach = new Attachment();
		attach.filePath = message;
		attach.fileName = title;
		attach.mimeType = link;
		attach.size = System.currentTimeMillis();
		attach.status = 0;

		if (link != null)
		{
			// Only media types 3 and 4 trigger MediaUtil.preload on the link, and that call runs
			// before the database insert.
			attach.mediaType = Attachment.getMediaType(type);
			if (attach.mediaType == 4 || attach.mediaType == 3)
			{
				MediaUtil.preload(this, link);
			}
		} else
			attach.mediaType = 0;

		DatabaseHelper.getInstance(this).insert(attach);
		Logger2.info("message entry created");

		//---------- ALERT DIALOG -----------------
		Logger2.info("Going to create alert dialog");

		Intent pushIntent = new Intent(this, DialogActivity.class);
		// A Service has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK; REORDER_TO_FRONT brings a running DialogActivity forward instead
		// of stacking another one.
		pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pushIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		pushIntent.putExtra("KEY_DIALOG_TYPE", DialogActivity.DialogType.MESSAGE_FROM_FCM);
		pushIntent.putExtra("KEY_DIALOG_MESSAGE", message);
		pushIntent.putExtra("KEY_DIALOG_TITLE", title);
		// The link extra is set only when non-empty, so an empty link leaves the extra absent
		// rather than blank.
		if (!TextUtils.isEmpty(link))
			pushIntent.putExtra("KEY_DIALOG_LINK", link);
		startActivity(pushIntent);
		Logger2.info("alert dialog created");

		//---------- NOTIFICATION -----------------
		Logger2.info("Going to create notification");

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8 a notification is shown only on a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			notificationManager.createNotificationChannel(new NotificationChannel("push", "Messages", NotificationManager.IMPORTANCE_HIGH));
		// A random id gives each push its own notification instead of replacing the last one; two
		// equal random values would still overwrite each other.
		int notificationId = ByteUtils.randomInt();

        // Every notification uses request code 1202 and an equal Intent, so all of them share one
        // PendingIntent opening NotificationActivity. FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later unless FLAG_MUTABLE is given.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1202, new Intent(this, NotificationActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "push")
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(message)
				.setLights(Color.RED, 500, 500);

		if (!TextUtils.isEmpty(link))
		{
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(link));
            // The link URI is part of PendingIntent identity, so pushes with different links keep
            // separate "open" actions even though they share request code 1245.
            PendingIntent openIntent = PendingIntent.getActivity(this, 1245, webIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_open_in_new_24px, "open", openIntent);
			builder.mActions.add(action);
		}

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
				.setBigContentTitle(title)
				.setSummaryText("Update")
				.bigText(message);

		builder.setStyle(bigTextStyle);
		// Tapping the notification does not dismiss it.
		builder.setAutoCancel(false);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		Notification notification = builder.build();
		// Sound, vibration and lights flags are merged into the built Notification; from Android 8
		// the "push" channel's settings govern these instead.
		notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notificationManager.notify(notificationId, notification);
		Logger2.info("notification created");
	}
}
