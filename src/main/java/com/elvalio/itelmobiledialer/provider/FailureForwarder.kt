package com.elvalio.itelmobiledialer.provider

import d.c.b.a.d_2

/**
 * Forwards the failure as AuthResult.Error, without logging.
 */
class FailureForwarder(private val listener: ResultListener) : d_2 {
    override fun onFailure(e: Exception) {
        listener.onError(AuthResult.Error(e))
    }
}
