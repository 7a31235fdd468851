// Stand-in for FirebaseApp (g_2): o(context) sets up the default app once and returns it.
package com.google.firebase;

import android.content.Context;

public final class g_2 {
    private static g_2 defaultApp;
    private final Context context;

    private g_2(Context context) {
        this.context = context;
    }

    public static synchronized g_2 o(Context context) {
        if (defaultApp == null) defaultApp = new g_2(context.getApplicationContext());
        return defaultApp;
    }
}
