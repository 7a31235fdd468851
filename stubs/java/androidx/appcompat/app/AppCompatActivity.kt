// Stand-in for androidx.appcompat.app.AppCompatActivity.
package androidx.appcompat.app

import androidx.fragment.app.FragmentActivity

/**
 * Adds nothing to FragmentActivity here; the library class brings the AppCompat delegate and
 * support action bar.
 */
open class AppCompatActivity : FragmentActivity()
