package com.elvalio.itelmobiledialer.provider

import com.huawei.hmf.tasks.OnFailureListener
import g.a.a

class SignInTokenFailureListener(private val listener: ResultListener) : OnFailureListener {
    /**
     * Logs under the signIn tag, then forwards the failure as AuthResult.Error.
     */
    override fun onFailure(e: Exception) {
        a.h(e, "signIn getToken : ")
        listener.onError(AuthResult.Error(e))
    }
}
