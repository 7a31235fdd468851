// Stand-in for the Timber logging facade: each call is formatted and handed on to the app's own
// facade, logging.core.Logger2.
package timber.log;

import logging.core.Logger2;

public final class Timber {
    private Timber() {
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }

    public static void i(String message, Object... args) {
        Logger2.info(format(message, args));
    }

    public static void e(Throwable t) {
        Logger2.logException(t);
    }

    public static void e(Throwable t, String message, Object... args) {
        Logger2.error(t, format(message, args));
    }

    public static void w(Throwable t, String message, Object... args) {
        // Only the throwable's toString goes in, not the stack trace that Timber adds.
        Logger2.warn(format(message, args) + ": " + t);
    }
}
