// Stand-in for the country code picker view: an input that holds the dial code digits.
// getSelectedCountryCode() gives the code; setAutoDetectedCountry(true) fills it in from the device's country.
package com.hbb20;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class CountryCodePicker extends EditText {
    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public String getSelectedCountryCode() {
        return getText().toString().replaceAll("\\D", "");
    }

    public void setAutoDetectedCountry(boolean autoDetect) {
        if (autoDetect) {
            // Only the default locale's country is used, where the picker also tries the SIM and
            // the network.
            int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(Locale.getDefault().getCountry());
            setText(code == 0 ? "" : String.valueOf(code));
        }
    }
}
