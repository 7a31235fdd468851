/*
 * Asks the user for an operator code, stores it and asks the dialer to restart its SIP provider.
 * An optional "message" extra is shown above the input, both at start and when a later intent
 * reaches a running instance through onNewIntent. Saving writes the trimmed code under "op_code"
 * in the private "MobileDialer" preferences and only then broadcasts, so the code is stored before
 * the restart request goes out. Back instead broadcasts an exit request on "splash_intent" and
 * closes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.silverdialer.app.R;

public class OperatorCodeInputActivity extends BaseActivity {
    EditText operatorCodeInput;
    TextView messageBodyView;
    private SharedPreferences preferences;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_code_input);
        preferences = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        operatorCodeInput = findViewById(R.id.operator_code);
        messageBodyView = findViewById(R.id.message_body);
        ImageButton saveCodeButton = findViewById(R.id.opc_save);
        String message = getIntent().getStringExtra("message");

        // An empty or null message hides the view so no blank gap remains; onNewIntent applies the
        // same rule.
        if(TextUtils.isEmpty(message)){
            messageBodyView.setVisibility(View.GONE);
        }else{
            messageBodyView.setVisibility(View.VISIBLE);
            messageBodyView.setText(message);

        }

        saveCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Input made only of spaces counts as empty, so "  " is rejected with a toast and
                 // nothing is saved.
                 if(operatorCodeInput.getText().toString().trim().length() == 0){
                    Toast.makeText(OperatorCodeInputActivity.this, getString(R.string.insert_a_valid_opc),Toast.LENGTH_LONG).show();
                }else{
                    // commit writes before returning, so the code is stored before the broadcast
                    // below is sent.
                    preferences.edit().putString("op_code",operatorCodeInput.getText().toString().trim()).commit();
                    // ask the dialer to restart its SIP provider with the new operator code
                    Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                    intent.putExtra("restart_sip_provider", "");
                    LocalBroadcastManager.getInstance(OperatorCodeInputActivity.this).sendBroadcast(intent);
                    finish();
                 }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys return false without reaching the superclass; for back, this method closes
        // the screen itself with finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("splash_intent");
            intent.putExtra("exit", "");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();

        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the shown message is updated. getIntent still returns the intent that first started
        // the activity, because this method does not call setIntent.
        String message = intent.getStringExtra("message");
        if(TextUtils.isEmpty(message)){
            messageBodyView.setVisibility(View.GONE);
        }else{
            messageBodyView.setVisibility(View.VISIBLE);
            messageBodyView.setText(message);

        }

    }
}
