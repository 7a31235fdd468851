// Stand-in for Treessence's default (logcat-style) formatter: INSTANCE is the one instance.
package fr.bipi.tressence.common.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogcatFormatter implements Formatter {
    public static final LogcatFormatter INSTANCE = new LogcatFormatter();
    private static final String PRIORITIES = "??VDIWEA";

    /** "MM-dd HH:mm:ss.SSS P/tag: message" and a line break; P is V, D, I, W, E or A. */
    @Override
    public String format(int priority, String tag, String message) {
        char p = priority >= 2 && priority < PRIORITIES.length() ? PRIORITIES.charAt(priority) : '?';
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return time + " " + p + "/" + tag + ": " + message + "\n";
    }
}
