/*
 * targetActivity is a plain constructor parameter, not a property, so the callback keeps no
 * reference to the activity.
 */
package com.elvalio.numberverification.authentication

import android.util.Log
import com.elvalio.numberverification.config.MobileConfig
import com.elvalio.numberverification.config.MobileConfigController

/** Logs whether the config of a number verified on targetActivity reached the server. */
class MobileConfigCallback(
    targetActivity: AuthenticationAppActivity,
    private val config: MobileConfig
) : MobileConfigController.MobileConfigCallback {
    override fun onResult(success: Boolean) {
        // config.number and config.verifiedBy read MobileConfig's Java getters.
        Log.i("CONFIG_SEND", "${config.number} verified by ${config.verifiedBy}, config sent: $success")
    }
}
