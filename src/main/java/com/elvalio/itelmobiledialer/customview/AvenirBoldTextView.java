/*
 * A TextView that sets a bold typeface loaded from the app asset fonts/avenir_bold.otf in both
 * constructors. A style typeface from XML is therefore replaced. No Context-only constructor
 * exists, so instances need attributes, as layout inflation supplies.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class AvenirBoldTextView extends TextView {

    public AvenirBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/avenir_bold.otf");
        setTypeface(typeface);
    }

    public AvenirBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/avenir_bold.otf");
        setTypeface(typeface);
    }
}
