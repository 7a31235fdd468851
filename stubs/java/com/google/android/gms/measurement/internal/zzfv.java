// Stand-in for the Google measurement service zzfv: zzay() is its logger, whose zzd/zzj/zzk
// channels log at debug, info and error.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class zzfv {
    private final Logger logger = new Logger();

    public Logger zzay() {
        return logger;
    }

    public static final class Logger {
        private final Channel debug = new Channel(Log.DEBUG);
        private final Channel info = new Channel(Log.INFO);
        private final Channel error = new Channel(Log.ERROR);

        public Channel zzd() { return debug; }
        public Channel zzj() { return info; }
        public Channel zzk() { return error; }
    }

    public static final class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void zza(String message) {
            Log.println(priority, "FA", message);
        }
    }
}
