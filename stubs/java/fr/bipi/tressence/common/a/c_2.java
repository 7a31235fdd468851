// Stand-in for Treessence's PriorityFilter: b(priority, tag) accepts priorities from level up.
package fr.bipi.tressence.common.a;

public final class c_2 {
    private final int level;

    public c_2(int level) {
        this.level = level;
    }

    public boolean b(int priority, String tag) {
        return priority >= level;
    }
}
