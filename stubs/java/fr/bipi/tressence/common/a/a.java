// Stand-in for Treessence's Filter interface (fr.bipi.tressence.common.filter.Filter).
package fr.bipi.tressence.common.a;

public interface a {
    /** isFiltered: true drops the message. */
    boolean a(int priority, String tag, String message, Throwable t);

    /** isLoggable: false drops everything with this priority and tag. */
    boolean b(int priority, String tag);
}
