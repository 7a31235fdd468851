// Stand-in for the Vungle SDK's VungleLogger (b logs an error).
package com.vungle.warren;

import android.util.Log;

public final class VungleLogger {
    public static void b(String tag, String message) {
        Log.e(tag, message);
    }
}
