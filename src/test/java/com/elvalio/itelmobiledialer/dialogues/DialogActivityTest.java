/*
 * Checks that a push handled by the messaging service starts a dialog activity that shows its
 * title and body and opens its link. push() feeds a data map to the service and returns the
 * activity intent the service started, and that intent launches the activity under test. A second
 * push sent as a new intent must replace what the dialog already shows.
 */
package com.elvalio.itelmobiledialer.dialogues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.service.fcm.ReveFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.silverdialer.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    /**
     * A single service instance per test; each push() call reads the next activity intent it
     * started, in order.
     */
    private final ReveFirebaseMessagingService service = Robolectric.buildService(ReveFirebaseMessagingService.class).create().get();

    private Intent push(Map<String, String> data) {
        service.onMessageReceived(new RemoteMessage("sender", data, null));
        return shadowOf(service).getNextStartedActivity();
    }

    private static String text(DialogActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePushAndOpensItsLink() {
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class,
                push(Map.of("title", "News", "body", "Read this", "link", "https://example.org/a"))).setup();
        DialogActivity activity = controller.get();
        assertEquals("News", text(activity, R.id.dialog_title));
        assertEquals("Read this", text(activity, R.id.dialog_message));

        // Pressing open starts an ACTION_VIEW intent for the pushed link and then finishes the
        // dialog.
        activity.findViewById(R.id.dialog_open).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/a", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterPushWithoutLinkReplacesTheShownOneAndHidesOpen() {
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class,
                push(Map.of("title", "First", "body", "One", "link", "https://example.org/1"))).setup();
        // Delivered through onNewIntent to the running activity rather than by launching a new
        // one. Because this push has no "link", the open button is hidden.
        controller.newIntent(push(Map.of("title", "Second", "body", "Two")));
        assertEquals("Second", text(controller.get(), R.id.dialog_title));
        assertEquals("Two", text(controller.get(), R.id.dialog_message));
        assertEquals(View.GONE, controller.get().findViewById(R.id.dialog_open).getVisibility());
    }
}
