package com.elvalio.itelmobiledialer.provider

import com.huawei.hmf.tasks.OnFailureListener
import g.a.a

class OtpRequestFailureListener(
    private val listener: TypedResultListener
) : OnFailureListener {
    /**
     * Logs, then wraps the exception for the typed listener.
     */
    override fun onFailure(e: Exception) {
        a.n(e, "requestOTP")
        listener.onError(AuthResult.Error(e))
    }
}
