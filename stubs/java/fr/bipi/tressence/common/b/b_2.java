// Stand-in for Treessence's default (logcat-style) formatter: b() gives the one instance.
package fr.bipi.tressence.common.b;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class b_2 implements a {
    private static final b_2 INSTANCE = new b_2();
    private static final String PRIORITIES = "??VDIWEA";

    public static b_2 b() {
        return INSTANCE;
    }

    /** "MM-dd HH:mm:ss.SSS P/tag: message" and a line break; P is V, D, I, W, E or A. */
    @Override
    public String a(int priority, String tag, String message) {
        char p = priority >= 2 && priority < PRIORITIES.length() ? PRIORITIES.charAt(priority) : '?';
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return time + " " + p + "/" + tag + ": " + message + "\n";
    }
}
