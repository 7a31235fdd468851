/*
 * Does the same forwarding as ErrorForwarder, but for failures of AGConnect hmf tasks.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.hmf.tasks.OnFailureListener

class FailureForwarder(private val listener: ResultListener) : OnFailureListener {
    override fun onFailure(e: Exception) {
        listener.onError(AuthResult.Error(e))
    }
}
