/*
 * Logs a failed token request after sign-in and reports the exception to listener as
 * AuthResult.Error.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.hmf.tasks.OnFailureListener
import timber.log.Timber

class SignInTokenFailureListener(private val listener: ResultListener) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Timber.e(e, "signIn getToken : ")
        listener.onError(AuthResult.Error(e))
    }
}
