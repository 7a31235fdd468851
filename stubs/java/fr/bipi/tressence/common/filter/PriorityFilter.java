// Stand-in for Treessence's PriorityFilter: isLoggable(priority, tag) accepts priorities from level up.
package fr.bipi.tressence.common.filter;

/**
 * Unlike Treessence's, it does not implement Filter and has no isFiltered.
 */
public final class PriorityFilter {
    private final int level;

    public PriorityFilter(int level) {
        this.level = level;
    }

    public boolean isLoggable(int priority, String tag) {
        return priority >= level;
    }
}
