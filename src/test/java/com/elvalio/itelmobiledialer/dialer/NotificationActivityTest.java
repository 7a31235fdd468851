/*
 * Follows a push message through to the notification list. ReveFirebaseMessagingService receives
 * two messages, and the intent behind the first posted notification opens NotificationActivity.
 * Its list must show both stored pushes newest first, with title, body, link and receive time.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.service.fcm.ReveFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.silverdialer.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.DateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationOpensTheListOfStoredPushesNewestFirst() throws Exception {
        ReveFirebaseMessagingService service = Robolectric.buildService(ReveFirebaseMessagingService.class).create().get();
        // before and after bracket the first message's receive time for the check at the end.
        long before = System.currentTimeMillis();
        service.onMessageReceived(new RemoteMessage("s", Map.of("title", "Old", "body", "Older news",
                "link", "https://example.org/old"), null));
        long after = System.currentTimeMillis();
        // Moves the clock five minutes forward, so the second push gets a later time and sorts
        // first.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        // This message has no link, so its row must show an empty link text.
        service.onMessageReceived(new RemoteMessage("s", Map.of("title", "New", "body", "Latest news"), null));

        List<Notification> posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup().get();
        ListView list = activity.findViewById(R.id.notification_list);
        assertEquals(2, list.getAdapter().getCount());

        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("New", text(newest, R.id.notification_title));
        assertEquals("Latest news", text(newest, R.id.notification_body));
        assertEquals("", text(newest, R.id.notification_link));
        View oldest = list.getAdapter().getView(1, null, list);
        assertEquals("Old", text(oldest, R.id.notification_title));
        assertEquals("Older news", text(oldest, R.id.notification_body));
        assertEquals("https://example.org/old", text(oldest, R.id.notification_link));
        // The receive time is shown to the second.
        long shown = DateFormat.getDateTimeInstance().parse(text(oldest, R.id.notification_time)).getTime();
        // before is cut to whole seconds because the shown time drops milliseconds; a before of
        // 1,234,567 ms allows shown values from 1,234,000.
        assertTrue(shown >= before / 1000 * 1000 && shown <= after);
    }
}
