// Stand-in for androidx.fragment.app.FragmentManager: beginTransaction() begins a
// transaction on the platform fragment manager.
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
