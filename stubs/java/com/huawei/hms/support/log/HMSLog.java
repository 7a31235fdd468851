// Stand-in for Huawei HMS's HMSLog (i logs at info).
package com.huawei.hms.support.log;

import android.util.Log;

public final class HMSLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
