/*
 * An EditText that loads fonts/avenir_regular.otf from the app assets and sets it as its typeface
 * in each of its two constructors. Each new instance reads the asset again. Without a Context-only
 * constructor it is built from layouts or with attributes.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class AvenirRegularEditText extends EditText {

    public AvenirRegularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/avenir_regular.otf");
        setTypeface(typeface);
    }

    public AvenirRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/avenir_regular.otf");
        setTypeface(typeface);
    }
}
