// Stand-in for the Vungle SDK's VungleLogger (error() logs an error).
package com.vungle.warren;

import android.util.Log;

public final class VungleLogger {
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
