/*
 * Sends each log call to every planted LogTree whose isLoggable(priority) accepts it, with a null
 * tag and the message as text. plant and dispatch share one class lock, so a tree planted during a
 * dispatch waits, and trees run one after another under that lock. Trees are never removed, so
 * planting the same tree twice writes every call twice.
 */
package logging.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's logging facade: every call goes to each planted tree that accepts its priority. The
 * dispatch stays in this class (no nested class or lambda), so StackTraceRecorder, which drops the
 * frames of this class, starts at the caller.
 */
public final class Logger2 {

    /** A destination for log calls, planted with {@link #plant(LogTree)}; it writes nothing by default. */
    public abstract static class LogTree {
        public abstract boolean isLoggable(int priority);

        public abstract boolean isLoggable(String tag, int priority);

        public void log(int priority, String tag, String message, Throwable t) {
        }
    }

    private static final List<LogTree> trees = new ArrayList<>();

    private Logger2() {
    }

    public static synchronized void plant(LogTree tree) {
        trees.add(tree);
    }

    private static synchronized void dispatch(int priority, String message, Throwable t) {
        // String.valueOf turns a null message into the text "null", so trees never receive a null
        // message.
        String text = String.valueOf(message);
        for (LogTree tree : trees) {
            if (tree.isLoggable(priority)) {
                // The tag is always null, and the two-argument isLoggable(tag, priority) is never
                // consulted here.
                tree.log(priority, null, text, t);
            }
        }
    }

    public static void info(String message) {
        dispatch(Log.INFO, message, null);
    }

    public static void warn(String message) {
        dispatch(Log.WARN, message, null);
    }

    public static void error(Throwable t, String message) {
        dispatch(Log.ERROR, message, t);
    }

    public static void exception(Throwable t) {
        // The message is the throwable's toString, such as "java.lang.IllegalStateException:
        // boom", and the throwable is passed along as well.
        dispatch(Log.ERROR, String.valueOf(t), t);
    }

    /**
     * logInfo behaves like info, logError like error with no throwable, and logException like
     * exception.
     */
    public static void logInfo(String message) {
        dispatch(Log.INFO, message, null);
    }

    public static void logError(String message) {
        dispatch(Log.ERROR, message, null);
    }

    public static void logException(Throwable t) {
        dispatch(Log.ERROR, String.valueOf(t), t);
    }

    public static void logStackTrace(Throwable t) {
        // The whole stack trace goes in as message text at DEBUG with no throwable, so a tree
        // whose isLoggable rejects DEBUG drops it.
        dispatch(Log.DEBUG, Log.getStackTraceString(t), null);
    }
}
