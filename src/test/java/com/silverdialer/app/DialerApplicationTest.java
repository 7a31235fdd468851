/*
 * Start-up test for the whole app under Robolectric. It starts local billing and verification
 * servers on the ports named in the app's URL strings. It then checks that start-up gave the
 * billing URL to SIPProvider, started the FCM registration service and set up a file log, and it
 * builds the number screen. The visible texts of that screen are printed by walking its view tree.
 */
package com.silverdialer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.elvalio.itelmobiledialer.service.fcm.FCMRegistrationIntentService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.numberverification.authentication.NumberVerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import logging.core.Logger2;
import stubserver.BillingServer;
import stubserver.VerificationServer;

/**
 * The start: the Application sets the app going, then the launcher screen opens. Run alone it is
 * the README's start command and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerApplicationTest {

    @Test
    public void startPlantsFileLogStartsRegistrationAndOpensNumberScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DialerApplication);
        String billingUrl = app.getString(R.string.billing_url);
        // Uses the port from the configured URL so that the server listens where the app connects;
        // Uri.getPort gives -1 when the URL names no port.
        BillingServer billing = BillingServer.start(Uri.parse(billingUrl).getPort());
        VerificationServer verification =
                VerificationServer.start(Uri.parse(app.getString(R.string.verification_base_url)).getPort());
        // The finally block stops both servers even when an assertion fails, so their ports are
        // freed.
        try {
            assertEquals(billingUrl, SIPProvider.getInstance().billingUrl);
            // If no service was started this is null, and the next line throws.
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(FCMRegistrationIntentService.class.getName(), service.getComponent().getClassName());

            Logger2.info("started");
            File log = new File(app.getFilesDir(), "logs/dialer.log.0");
            // The file is read right after info(), so the test expects the line to be on disk
            // already.
            assertTrue(new String(Files.readAllBytes(log.toPath())).contains("started"));

            NumberVerificationActivity screen =
                    Robolectric.buildActivity(NumberVerificationActivity.class).setup().get();
            assertNotNull(screen.findViewById(R.id.verify_button));
            StringBuilder shown = new StringBuilder();
            collectTexts(screen.getWindow().getDecorView(), shown);
            System.out.println("Number screen shows:\n" + shown);
            assertTrue(shown.length() > 0);
        } finally {
            billing.stop();
            verification.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead, so an empty number field with a hint still
            // appears in the output.
            CharSequence value = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (value != null && value.length() > 0) out.append("  ").append(value).append('\n');
        }
        // Visits children depth-first in their layout order, so lines come out in the order of the
        // view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
