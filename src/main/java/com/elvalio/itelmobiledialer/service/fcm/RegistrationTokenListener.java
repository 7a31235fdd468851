package com.elvalio.itelmobiledialer.service.fcm;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import logging.core.Logger2;
import app.util.helpers.MiscHelpers;

/**
 * Completion callback for the token request; it writes to the same "MobileDialer" preference key
 * as onNewToken() in ReveFirebaseMessagingService.
 */
public final class RegistrationTokenListener implements OnCompleteListener {
    public final FCMRegistrationIntentService service;

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful() && task.getResult() != null) {
            Logger2.warn(MiscHelpers.newBuilderFrom("FirebaseInstanceIDService got refreshed token: ").append((String) task.getResult())
                    .toString());
            Logger2.info("FCM Registration Token: " + (String) task.getResult());
            String result = (String) task.getResult();
            // Writes only when the token differs from the stored one, which avoids a redundant
            // commit.
            if (result != null
                    && !service.getSharedPreferences("MobileDialer", 0).getString("gcm_registration_id", "").equals(result)) {
                service.getSharedPreferences("MobileDialer", 0).edit().putString("gcm_registration_id", result).apply();
            }
        }
    }

    public RegistrationTokenListener(FCMRegistrationIntentService service) {
        this.service = service;
    }
}
