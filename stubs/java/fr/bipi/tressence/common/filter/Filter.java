// Stand-in for Treessence's Filter interface (fr.bipi.tressence.common.filter.Filter).
package fr.bipi.tressence.common.filter;

public interface Filter {
    /** True drops the message. */
    boolean isFiltered(int priority, String tag, String message, Throwable t);

    /** False drops everything with this priority and tag. */
    boolean isLoggable(int priority, String tag);
}
