// Stand-in for the third-party logging facade the app calls as g.a.a (a Timber-like API): each call
// is formatted and handed on to the app's own facade, logging.core.Logger2.
package g.a;

import logging.core.Logger2;

public final class a {
    private a() {
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }

    /** Info with format arguments. */
    public static void g(String message, Object... args) {
        Logger2.info(format(message, args));
    }

    /** Debug of a throwable. */
    public static void d(Throwable t) {
        Logger2.logException(t);
    }

    /** Error with a throwable and format arguments. */
    public static void h(Throwable t, String message, Object... args) {
        Logger2.error(t, format(message, args));
    }

    /** Error with a throwable. */
    public static void k(Throwable t, String message) {
        Logger2.error(t, String.valueOf(message));
    }

    /** Warning with a throwable and format arguments. */
    public static void n(Throwable t, String message, Object... args) {
        Logger2.warn(format(message, args) + ": " + t);
    }
}
