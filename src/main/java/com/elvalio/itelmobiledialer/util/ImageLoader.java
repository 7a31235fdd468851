/*
 * The decoded bitmap lives in the singleton, so every view given the background shows the same
 * Bitmap object until a reload replaces it.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.silverdialer.app.R;

/** Loads the screens' background image once and shares it. */
public class ImageLoader {
    private static ImageLoader instance;
    private Bitmap background;

    /**
     * synchronized stops two threads from both creating an instance on first use.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    /** Shows the background in the view; reload decodes it again instead of reusing the loaded one. */
    public void loadBackgroundImage(Context context, ImageView view, boolean reload) {
        if (background == null || reload)
            background = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_background);
        view.setImageBitmap(background);
    }
}
