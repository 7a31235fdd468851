/*
 * Logs a failed token request after user creation and reports the exception to listener as
 * AuthResult.Error.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.hmf.tasks.OnFailureListener
import timber.log.Timber

class CreateUserTokenFailureListener(private val listener: ResultListener) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Timber.e(e, "createUser getToken : ")
        listener.onError(AuthResult.Error(e))
    }
}
