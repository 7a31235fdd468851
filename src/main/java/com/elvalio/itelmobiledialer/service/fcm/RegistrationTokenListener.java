/*
 * Completion callback for the token request started in FCMRegistrationIntentService. A successful
 * task with a non-null token is logged and saved under "gcm_registration_id", using the service as
 * the Context that opens the preferences.
 */
package com.elvalio.itelmobiledialer.service.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import logging.core.Logger2;
import app.util.helpers.MiscHelpers;

/**
 * Completion callback for the token request; it writes to the same "MobileDialer" preference key
 * as onNewToken() in ReveFirebaseMessagingService.
 */
public final class RegistrationTokenListener implements OnCompleteListener<String> {
    /**
     * Used only as the Context for opening the preferences file.
     */
    public final FCMRegistrationIntentService service;

    @Override
    public final void onComplete(Task<String> task) {
        // A failed task or a null result is dropped without a retry, so the previously stored
        // token stays in place.
        if (task.isSuccessful() && task.getResult() != null) {
            Logger2.warn(MiscHelpers.newBuilderFrom("FirebaseInstanceIDService got refreshed token: ").append(task.getResult())
                    .toString());
            Logger2.info("FCM Registration Token: " + task.getResult());
            String result = task.getResult();
            // The token is written only when it differs from the stored one, which avoids a
            // redundant write; apply() saves asynchronously, so this callback does not block on
            // disk.
            if (result != null
                    && !service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("gcm_registration_id", "").equals(result)) {
                service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("gcm_registration_id", result).apply();
            }
        }
    }

    public RegistrationTokenListener(FCMRegistrationIntentService service) {
        this.service = service;
    }
}
