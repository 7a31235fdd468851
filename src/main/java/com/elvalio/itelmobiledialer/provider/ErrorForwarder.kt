/*
 * Wraps any Play services task failure in AuthResult.Error and passes it to listener.
 */
package com.elvalio.itelmobiledialer.provider

import com.google.android.gms.tasks.OnFailureListener

class ErrorForwarder(private val listener: ResultListener) : OnFailureListener {
    override fun onFailure(e: Exception) {
        listener.onError(AuthResult.Error(e))
    }
}
