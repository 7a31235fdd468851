/*
 * inflate builds activity_choice with no parent. The private constructor finds the five method
 * buttons once and exposes them as public final fields, and getRoot returns the inflated
 * LinearLayout.
 */
package com.elvalio.numberverification.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.silverdialer.app.R;

/** View binding of activity_choice.xml, written as view binding generates it. */
public final class ActivityChoiceBinding {
    private final LinearLayout rootView;
    public final Button callButton;
    public final Button smsButton;
    public final Button telegramButton;
    public final Button viberButton;
    public final Button whatsappButton;

    private ActivityChoiceBinding(LinearLayout rootView) {
        this.rootView = rootView;
        callButton = rootView.findViewById(R.id.call_button);
        smsButton = rootView.findViewById(R.id.sms_button);
        telegramButton = rootView.findViewById(R.id.telegram_button);
        viberButton = rootView.findViewById(R.id.viber_button);
        whatsappButton = rootView.findViewById(R.id.whatsapp_button);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityChoiceBinding inflate(LayoutInflater inflater) {
        // The cast requires a LinearLayout root, and any button id missing from the layout leaves
        // its field null.
        return new ActivityChoiceBinding((LinearLayout) inflater.inflate(R.layout.activity_choice, null, false));
    }
}
