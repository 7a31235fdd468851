// Stand-in for the Google measurement internal zzh: checks an operation's argument count.
package com.google.android.gms.internal.measurement;

import java.util.List;

public final class zzh {
    public static void zzh(String name, int count, List<?> args) {
        if (args.size() != count) {
            throw new IllegalArgumentException(name + " operation requires " + count + " parameters found " + args.size());
        }
    }
}
