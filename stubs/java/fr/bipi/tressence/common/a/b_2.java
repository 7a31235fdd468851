// Stand-in for Treessence's NoFilter: c() gives the filter that lets everything through.
package fr.bipi.tressence.common.a;

public final class b_2 implements a {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 c() {
        return INSTANCE;
    }

    @Override
    public boolean a(int priority, String tag, String message, Throwable t) {
        return false;
    }

    @Override
    public boolean b(int priority, String tag) {
        return true;
    }
}
