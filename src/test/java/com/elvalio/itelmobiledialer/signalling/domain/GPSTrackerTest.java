/*
 * Checks which location provider GPSTracker reads from and which provider it registers itself on.
 * The network provider is used first, GPS is used when the network has no last fix, and when both
 * are disabled the tracker reports 0,0 and registers nowhere. stopListening must remove every
 * registered listener.
 */
package com.elvalio.itelmobiledialer.signalling.domain;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));

    /** lat 0 means no last known fix. */
    private void provider(String name, boolean enabled, double lat, double lon) {
        // Both the enabled flag and the last fix are set on the shadow location manager that the
        // tracker reads at construction.
        locations.setProviderEnabled(name, enabled);
        Location fix = new Location(name);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        locations.setLastKnownLocation(name, lat == 0 ? null : fix);
    }

    @Test
    public void networkFixComesFirstAndStopListeningRemovesUpdates() {
        provider(NETWORK_PROVIDER, true, 23.8, 90.4);
        provider(GPS_PROVIDER, true, 51.5, -0.1);
        GPSTracker tracker = new GPSTracker(app);

        // A tolerance of 0 requires the exact network coordinates, not the GPS ones.
        assertEquals(23.8, tracker.getLatitude(), 0);
        assertEquals(90.4, tracker.getLongitude(), 0);
        // The tracker itself is the listener, and it is registered only on the provider it read
        // from.
        assertEquals(Collections.singletonList(tracker), locations.getLocationUpdateListeners(NETWORK_PROVIDER));
        assertTrue(locations.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
        tracker.stopListening();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gpsWhenNetworkHasNoFixAndZeroWithNone() {
        // The network provider is enabled but has no last fix, so GPS is used.
        provider(NETWORK_PROVIDER, true, 0, 0);
        provider(GPS_PROVIDER, true, 51.5, -0.1);
        GPSTracker tracker = new GPSTracker(app);
        assertEquals(51.5, tracker.getLatitude(), 0);
        assertEquals(-0.1, tracker.getLongitude(), 0);
        assertEquals(1, locations.getLocationUpdateListeners(GPS_PROVIDER).size());
        tracker.stopListening();

        provider(GPS_PROVIDER, false, 0, 0);
        provider(NETWORK_PROVIDER, false, 0, 0);
        tracker = new GPSTracker(app);
        // With both providers disabled, the coordinates are 0,0 and no listener is left
        // registered.
        assertEquals(0.0, tracker.getLatitude(), 0);
        assertEquals(0.0, tracker.getLongitude(), 0);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
