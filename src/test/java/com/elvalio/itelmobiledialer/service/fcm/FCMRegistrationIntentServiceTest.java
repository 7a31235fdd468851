/*
 * Checks that the messaging registration token is stored in the "MobileDialer" preferences under
 * "gcm_registration_id", both at app start and when the messaging service gets a new token. A
 * stale "old" value is seeded first so that a write can be seen. Failed or null tokens must leave
 * the stored value as it was.
 */
package com.elvalio.itelmobiledialer.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FCMRegistrationIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MobileDialer", 0);

    @Test
    public void appStartStoresTheMessagingToken() {
        // Application startup has already queued this service; the test runs it using the same
        // intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FCMRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        prefs.edit().putString("gcm_registration_id", "old").apply();

        Robolectric.buildService(FCMRegistrationIntentService.class, started).create().startCommand(0, 1);
        // The service's work and its token callback may run on loopers other than the main one, so
        // every looper is drained, and then the main looper again for anything posted back to it.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, prefs.getString("gcm_registration_id", null));

        Task<String> failed = new Task<>();
        failed.setException(new IOException("no network"));
        // A failed token task must not overwrite the stored token.
        new RegistrationTokenListener(null).onComplete(failed);
        assertEquals(token, prefs.getString("gcm_registration_id", null));
    }

    @Test
    public void newTokenReplacesTheStoredOne() {
        ReveFirebaseMessagingService service = Robolectric.buildService(ReveFirebaseMessagingService.class).create().get();
        prefs.edit().putString("gcm_registration_id", "old").apply();

        service.onNewToken("fresh-token");
        assertEquals("fresh-token", prefs.getString("gcm_registration_id", null));
        // A null token is ignored and the previous value stays.
        service.onNewToken(null);
        assertEquals("fresh-token", prefs.getString("gcm_registration_id", null));
    }
}
