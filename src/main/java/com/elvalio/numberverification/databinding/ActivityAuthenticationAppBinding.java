/*
 * inflate builds the layout with no parent. The private constructor then looks up each view once
 * and keeps it in a public final field, and getRoot returns the view to hand to setContentView.
 */
package com.elvalio.numberverification.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.silverdialer.app.R;

/** View binding of activity_authentication_app.xml, written as view binding generates it. */
public final class ActivityAuthenticationAppBinding {
    private final LinearLayout rootView;
    public final ImageView appIcon;
    public final EditText otpApp0;
    public final EditText otpApp1;
    public final EditText otpApp2;
    public final EditText otpApp3;
    public final EditText otpApp4;
    public final EditText otpApp5;
    public final Button sendAgain;
    public final TextView statusText;
    public final TextView timer;

    private ActivityAuthenticationAppBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id the layout lacks, so a missing view leaves its field
        // null instead of failing here.
        appIcon = rootView.findViewById(R.id.app_icon);
        otpApp0 = rootView.findViewById(R.id.otp_app_0);
        otpApp1 = rootView.findViewById(R.id.otp_app_1);
        otpApp2 = rootView.findViewById(R.id.otp_app_2);
        otpApp3 = rootView.findViewById(R.id.otp_app_3);
        otpApp4 = rootView.findViewById(R.id.otp_app_4);
        otpApp5 = rootView.findViewById(R.id.otp_app_5);
        sendAgain = rootView.findViewById(R.id.send_again);
        statusText = rootView.findViewById(R.id.status_text);
        timer = rootView.findViewById(R.id.timer);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityAuthenticationAppBinding inflate(LayoutInflater inflater) {
        return new ActivityAuthenticationAppBinding(
                (LinearLayout) inflater.inflate(R.layout.activity_authentication_app, null, false));
    }
}
