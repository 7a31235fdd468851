// Stand-in for the Google measurement internal zzbl: a named operation.
package com.google.android.gms.internal.measurement;

public final class zzbl {
    public final String name;

    public zzbl(String name) {
        this.name = name;
    }
}
