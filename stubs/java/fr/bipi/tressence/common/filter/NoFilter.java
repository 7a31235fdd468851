// Stand-in for Treessence's NoFilter: INSTANCE is the filter that lets everything through.
package fr.bipi.tressence.common.filter;

public final class NoFilter implements Filter {
    public static final NoFilter INSTANCE = new NoFilter();

    @Override
    public boolean isFiltered(int priority, String tag, String message, Throwable t) {
        return false;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }
}
