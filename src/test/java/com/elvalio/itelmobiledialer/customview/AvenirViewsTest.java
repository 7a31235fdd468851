/*
 * Builds each Avenir custom view with an empty attribute set and checks, through Robolectric's
 * typeface shadow, which font file from assets it loads.
 */
package com.elvalio.itelmobiledialer.customview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class AvenirViewsTest {

    private static String font(TextView view) {
        // The shadow records the asset path the view loaded as the family name, for example
        // fonts/avenir_bold.otf.
        return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    @Test
    public void viewsUseTheirAssetFonts() {
        Context app = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        assertEquals("fonts/avenir_bold.otf", font(new AvenirBoldTextView(app, attrs)));
        // This view is built through its three-argument constructor with style 0; the edit text
        // uses the same regular font.
        assertEquals("fonts/avenir_regular.otf", font(new AvenirRegularTextView(app, attrs, 0)));
        assertEquals("fonts/avenir_thin.otf", font(new AvenirUltraThinTextView(app, attrs)));
        assertEquals("fonts/avenir_regular.otf", font(new AvenirRegularEditText(app, attrs)));
    }
}
