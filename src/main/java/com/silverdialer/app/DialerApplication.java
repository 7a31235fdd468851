/*
 * Runs once per process, before any activity or service starts, and prepares state the rest of the
 * app reads. It plants a file log tree on Logger2, copies the billing and verification server
 * addresses from string resources into SIPProvider and AppVerificationClient, and then starts the
 * push registration service.
 */
package com.silverdialer.app;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.elvalio.itelmobiledialer.service.fcm.FCMRegistrationIntentService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.numberverification.appverification.controller.AppVerificationClient;

import java.io.File;
import java.io.IOException;

import app.log.file.FileLogTree;
import logging.core.Logger2;

/**
 * The app's start: logging to a file, the server addresses from res/values/settings.xml, and the
 * push token registration.
 */
public class DialerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // If the log file cannot be set up, only a Logcat error is written and startup goes on
        // with no file tree, so later Logger2 calls reach no file.
        try {
            Logger2.plant(new FileLogTree.LogFileBuilder()
                    .setDirectory(new File(getFilesDir(), "logs").getPath())
                    .setFileName("dialer.log")
                    .build());
        } catch (IOException e) {
            Log.e("DialerApplication", "No log file", e);
        }
        // These addresses are set before any activity runs, so code that reads them later finds
        // them already set.
        SIPProvider.getInstance().billingUrl = getString(R.string.billing_url);
        AppVerificationClient.setBaseUrl(getString(R.string.verification_base_url));
        startService(new Intent(this, FCMRegistrationIntentService.class));
    }
}
