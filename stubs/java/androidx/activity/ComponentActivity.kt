// Stand-in for androidx.activity.ComponentActivity: the activity result API (results come back
// through onActivityResult), the view models of ViewModelProvider, and the scope of lifecycleScope.
package androidx.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class ComponentActivity : Activity() {
    private val resultHandlers = HashMap<Int, (Int, Intent?) -> Unit>()
    /**
     * This map is lost when the activity is recreated, while the library keeps view models across
     * configuration changes.
     */
    internal val viewModels = HashMap<Class<*>, ViewModel>()
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        // There is no lifecycle check here, while the library throws if this is called after the
        // activity has started.
        val requestCode = 0x100 + resultHandlers.size
        resultHandlers[requestCode] = { code, data -> callback.onActivityResult(contract.parseResult(code, data)) }
        return object : ActivityResultLauncher<I>() {
            override fun launch(input: I, options: Bundle?) =
                startActivityForResult(contract.createIntent(this@ComponentActivity, input), requestCode, options)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val handler = resultHandlers[requestCode]
        if (handler != null) handler(resultCode, data) else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
