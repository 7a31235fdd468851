/*
 * Verifies what the messaging service does with an incoming push: it stores a row in the
 * notification table, starts a dialog activity, posts a notification, and downloads the linked
 * file into the cache. A loopback HTTP server supplies the file, and the test polls for the cached
 * copy because the download finishes on its own schedule. A second test covers pushes with an
 * empty data map and the rule that notification payload fields take precedence over data fields.
 */
package com.elvalio.itelmobiledialer.service.fcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ReveFirebaseMessagingServiceTest {
    private final ReveFirebaseMessagingService service = Robolectric.buildService(ReveFirebaseMessagingService.class).create().get();

    private List<Notification> posted() {
        // Reads back, through the shadow, every notification that was posted.
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void dataMessageIsStoredShownNotifiedAndPreloaded() throws Exception {
        byte[] audio = "ID3 audio bytes".getBytes();
        // Port 0 lets the system pick a free loopback port; the link below is built from the port
        // actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/clip.mp3", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            exchange.getResponseBody().write(audio);
            exchange.close();
        });
        server.start();
        try {
            String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp3";
            service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "Offer", "body", "Half price",
                    "link", link, "type", "audio/mpeg"), null));

            // The push title is stored in the number column, the body in messagecontent and the
            // link in filepath; for an "audio/mpeg" push the test expects messagetype 4.
            try (Cursor c = DatabaseHelper.getInstance(service).getReadableDatabase()
                    .rawQuery("select number, messagecontent, filepath, messagetype from notification", null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                assertEquals("Offer", c.getString(0));
                assertEquals("Half price", c.getString(1));
                assertEquals(link, c.getString(2));
                assertEquals(4, c.getInt(3));
            }

            Intent dialog = shadowOf(service).getNextStartedActivity();
            assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
            assertEquals(DialogActivity.DialogType.MESSAGE_FROM_FCM, dialog.getSerializableExtra("KEY_DIALOG_TYPE"));
            assertEquals("Offer", dialog.getStringExtra("KEY_DIALOG_TITLE"));
            assertEquals("Half price", dialog.getStringExtra("KEY_DIALOG_MESSAGE"));
            assertEquals(link, dialog.getStringExtra("KEY_DIALOG_LINK"));

            Notification n = posted().get(0);
            assertEquals("Offer", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Half price", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("open", n.actions[0].title);
            // The notification's channel must already be registered, or the notification would
            // have nowhere to appear.
            assertNotNull(((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));
            // The "open" action wraps an ACTION_VIEW intent for the pushed link.
            Intent view = shadowOf(n.actions[0].actionIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());

            // The cached file is named after the link's last path segment. The loop waits up to 5
            // seconds, checking every 20 ms.
            File cached = new File(service.getCacheDir(), "clip.mp3");
            for (long end = System.nanoTime() + 5_000_000_000L; !cached.exists() && System.nanoTime() < end; ) Thread.sleep(20);
            assertArrayEquals(audio, Files.readAllBytes(cached.toPath()));
        } finally {
            // The server is stopped with no delay even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void emptyDataIsIgnoredAndPayloadTitleAndBodyWin() {
        RemoteMessage.Notification payload = new RemoteMessage.Notification("Payload title", "Payload body");
        // When the data map is empty, the push is dropped entirely, even though it has a
        // notification payload.
        service.onMessageReceived(new RemoteMessage("sender", new HashMap<>(), payload));
        assertNull(shadowOf(service).getNextStartedActivity());
        assertTrue(posted().isEmpty());

        // Once data is present, the payload title and body take precedence over the data fields.
        // With no link, the dialog gets no link extra and the notification has no actions.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "Data title", "body", "Data body"), payload));
        Intent dialog = shadowOf(service).getNextStartedActivity();
        assertEquals("Payload title", dialog.getStringExtra("KEY_DIALOG_TITLE"));
        assertEquals("Payload body", dialog.getStringExtra("KEY_DIALOG_MESSAGE"));
        assertFalse(dialog.hasExtra("KEY_DIALOG_LINK"));
        Notification n = posted().get(0);
        assertEquals("Payload title", n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(n.actions);
    }
}
