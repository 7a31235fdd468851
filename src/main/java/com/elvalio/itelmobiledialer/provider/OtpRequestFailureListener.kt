package com.elvalio.itelmobiledialer.provider

import d.c.b.a.d_2
import g.a.a

class OtpRequestFailureListener(
    private val listener: TypedResultListener
) : d_2 {
    /**
     * Logs, then wraps the exception for the typed listener.
     */
    override fun onFailure(e: Exception) {
        a.n(e, "requestOTP")
        listener.onError(AuthResult.Error(e))
    }
}
