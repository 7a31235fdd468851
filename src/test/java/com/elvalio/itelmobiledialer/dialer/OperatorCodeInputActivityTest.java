/*
 * Checks OperatorCodeInputActivity. An optional message extra is shown or hidden, on later intents
 * too. A non-blank code is saved trimmed to the MobileDialer preferences, followed by a broadcast
 * that restarts the SIP provider and finishing. A blank code only shows a toast, and back sends an
 * exit broadcast.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.silverdialer.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OperatorCodeInputActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<OperatorCodeInputActivity> open(String message) {
        return Robolectric.buildActivity(OperatorCodeInputActivity.class,
                new Intent(app, OperatorCodeInputActivity.class).putExtra("message", message)).setup();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the activity must write op_code into this same preferences file.
        return app.getSharedPreferences("MobileDialer", 0);
    }

    private Intent broadcast(String action) {
        // Returns the first broadcast the app sent with the given action, or null when none was
        // sent.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).findFirst().orElse(null);
    }

    @Test
    public void codeIsStoredTrimmedAndTheProviderRestartIsBroadcast() {
        OperatorCodeInputActivity activity = open("Your operator code has changed").get();
        TextView message = activity.findViewById(R.id.message_body);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Your operator code has changed", message.getText().toString());

        ((EditText) activity.findViewById(R.id.operator_code)).setText("  4711 ");
        activity.findViewById(R.id.opc_save).performClick();

        assertEquals("4711", prefs().getString("op_code", null));
        Intent restart = broadcast("com.elvalio.itelmobiledialer.dialerguiintent");
        assertTrue(restart.hasExtra("restart_sip_provider"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankCodeOnlyToastsAndNewIntentsShowOrHideTheMessage() {
        ActivityController<OperatorCodeInputActivity> controller = open(null);
        OperatorCodeInputActivity activity = controller.get();
        View message = activity.findViewById(R.id.message_body);
        assertEquals(View.GONE, message.getVisibility());
        // newIntent delivers an intent to the running activity. The message view must follow each
        // one, showing its text or hiding when it carries none.
        controller.newIntent(new Intent().putExtra("message", "Code needed"));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Code needed", ((TextView) message).getText().toString());
        controller.newIntent(new Intent());
        assertEquals(View.GONE, message.getVisibility());

        // Empty and all-space codes both count as blank. Each click only shows the toast, and
        // nothing is stored, broadcast or finished.
        for (String code : new String[]{"", "   "}) {
            ((EditText) activity.findViewById(R.id.operator_code)).setText(code);
            activity.findViewById(R.id.opc_save).performClick();
            assertEquals(app.getString(R.string.insert_a_valid_opc), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(prefs().contains("op_code"));
        assertNull(broadcast("com.elvalio.itelmobiledialer.dialerguiintent"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backSendsTheExitBroadcast() {
        OperatorCodeInputActivity activity = open(null).get();
        // Only the ACTION_DOWN of back is sent, and it must already broadcast splash_intent with
        // an exit extra and finish the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent exit = broadcast("splash_intent");
        assertTrue(exit.hasExtra("exit"));
        assertTrue(activity.isFinishing());
    }
}
