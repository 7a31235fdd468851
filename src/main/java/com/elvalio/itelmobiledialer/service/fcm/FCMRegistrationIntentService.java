/*
 * Handles a background intent by initializing Firebase and asking it for the current messaging
 * token. The token arrives later in RegistrationTokenListener, and any exception raised while
 * starting the request is only logged.
 */
package com.elvalio.itelmobiledialer.service.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import logging.core.Logger2;

public class FCMRegistrationIntentService extends IntentService {

	public FCMRegistrationIntentService() {

		super("FCM_PUSH");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {

			//set up firebase first
			FirebaseApp.initializeApp(this);

			//asynchronously request the current registration token
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new RegistrationTokenListener(this));

		} catch (Exception e) {

			Logger2.error(e, "Failed to complete token refresh");
		}
	}
}
