// Stand-in for androidx.fragment.app.FragmentActivity: its fragment manager hands on to the
// platform's.
package androidx.fragment.app

import androidx.activity.ComponentActivity

open class FragmentActivity : ComponentActivity() {
    /**
     * Each read makes a new wrapper here, whereas androidx hands back the same manager every time.
     */
    @Suppress("DEPRECATION")
    val supportFragmentManager: FragmentManager
        get() = FragmentManager(fragmentManager)
}
