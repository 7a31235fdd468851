/*
 * Inflates the number verification layout and keeps its root and four child views, each looked up
 * once, so the activity can reach them without more lookups. The private constructor leaves
 * inflate as the only way to build one.
 */
package com.elvalio.numberverification.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hbb20.CountryCodePicker;
import com.silverdialer.app.R;

/** View binding of activity_number_verification.xml, written as view binding generates it. */
public final class ActivityNumberVerificationBinding {
    private final LinearLayout rootView;
    public final CountryCodePicker countryCodePicker;
    public final ImageView logoImage;
    public final EditText phoneNumberInput;
    public final Button verifyButton;

    private ActivityNumberVerificationBinding(LinearLayout rootView) {
        this.rootView = rootView;
        countryCodePicker = rootView.findViewById(R.id.country_code_picker);
        logoImage = rootView.findViewById(R.id.logo_image);
        phoneNumberInput = rootView.findViewById(R.id.phone_number_input);
        verifyButton = rootView.findViewById(R.id.verify_button);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent and attachToRoot false, the caller must attach getRoot() itself, for example
     * through setContentView. The cast throws ClassCastException if the layout root is not a
     * LinearLayout.
     */
    public static ActivityNumberVerificationBinding inflate(LayoutInflater inflater) {
        return new ActivityNumberVerificationBinding(
                (LinearLayout) inflater.inflate(R.layout.activity_number_verification, null, false));
    }
}
