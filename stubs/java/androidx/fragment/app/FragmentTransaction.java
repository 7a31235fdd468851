// Stand-in for androidx.fragment.app.FragmentTransaction: b() adds a fragment to a container and
// g() commits, on the platform transaction.
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction b(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public int g() {
        return transaction.commit();
    }
}
