// Stand-in for androidx.lifecycle.ViewModelProvider: one instance of each class per activity.
package androidx.lifecycle

import androidx.activity.ComponentActivity

class ViewModelProvider(private val owner: ComponentActivity) {
    /**
     * Only a no-argument constructor works here, and its reflection errors escape unwrapped, where
     * androidx wraps them in a RuntimeException.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T : ViewModel> get(modelClass: Class<T>): T =
        owner.viewModels.getOrPut(modelClass) { modelClass.getDeclaredConstructor().newInstance() } as T
}
