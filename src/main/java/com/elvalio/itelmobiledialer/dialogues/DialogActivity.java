/*
 * Fills a title, a message and an optional link button from the intent extras. This runs both when
 * the screen is created and when a new intent reaches it while it is already open, so the screen
 * always reflects the latest push.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.silverdialer.app.R;

/**
 * Shows a pushed message (KEY_DIALOG_TITLE, KEY_DIALOG_MESSAGE); with KEY_DIALOG_LINK an open
 * button views the link.
 */
public class DialogActivity extends Activity {

    public enum DialogType {
        MESSAGE_FROM_FCM
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity);
        show(getIntent());
    }

    // Started with REORDER_TO_FRONT, so a later push reaches an open dialog here.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the push now on screen.
        setIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        ((TextView) findViewById(R.id.dialog_title)).setText(intent.getStringExtra("KEY_DIALOG_TITLE"));
        ((TextView) findViewById(R.id.dialog_message)).setText(intent.getStringExtra("KEY_DIALOG_MESSAGE"));
        final String link = intent.getStringExtra("KEY_DIALOG_LINK");
        Button open = findViewById(R.id.dialog_open);
        open.setVisibility(link == null ? View.GONE : View.VISIBLE);
        // The listener is replaced on each push, so the button opens the latest link and then
        // closes this screen.
        open.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            finish();
        });
    }
}
