// Stand-in for androidx.fragment.app.Fragment: the platform fragment under the support name.
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
