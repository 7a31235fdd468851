package com.elvalio.itelmobiledialer.provider

import com.huawei.hmf.tasks.OnFailureListener
import g.a.a

class CreateUserTokenFailureListener(private val listener: ResultListener) : OnFailureListener {
    /**
     * Logs under the createUser tag, then forwards the failure as AuthResult.Error.
     */
    override fun onFailure(e: Exception) {
        a.h(e, "createUser getToken : ")
        listener.onError(AuthResult.Error(e))
    }
}
