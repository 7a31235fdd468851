// Stand-in for the Google Mobile Ads internal logger zzcgt (zzg logs an error).
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class zzcgt {
    public static void zzg(String message, Throwable t) {
        Log.e("Ads", message, t);
    }
}
