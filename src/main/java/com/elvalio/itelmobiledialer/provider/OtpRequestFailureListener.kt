/*
 * Logs a failed one-time code request as a warning and reports the exception to listener as
 * AuthResult.Error.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.hmf.tasks.OnFailureListener
import timber.log.Timber

class OtpRequestFailureListener(
    private val listener: TypedResultListener
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Timber.w(e, "requestOTP")
        listener.onError(AuthResult.Error(e))
    }
}
