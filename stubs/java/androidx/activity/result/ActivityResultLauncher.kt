// Stand-in for androidx.activity.result.ActivityResultLauncher (options are activity options).
package androidx.activity.result

import android.os.Bundle

/**
 * Options are a Bundle here, while the library takes ActivityOptionsCompat and also has a
 * one-argument launch.
 */
abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I, options: Bundle?)
}
