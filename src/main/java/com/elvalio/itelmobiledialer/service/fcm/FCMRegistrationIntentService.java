package com.elvalio.itelmobiledialer.service.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.g_2;
import com.google.firebase.messaging.FirebaseMessaging;

import logging.core.Logger2;

/**
 * Worker that sets up Firebase and then asks for the current registration token; the token is
 * stored by RegistrationTokenListener.
 */
public class FCMRegistrationIntentService extends IntentService {

	public FCMRegistrationIntentService() {

		super("FCM_PUSH");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {

			//set up firebase first
			g_2.o(this);

			//asynchronously request the current registration token
			FirebaseMessaging.f().i().addOnCompleteListener(new RegistrationTokenListener(this));

		} catch (Exception e) {

			Logger2.error(e, "Failed to complete token refresh");
		}
	}
}
