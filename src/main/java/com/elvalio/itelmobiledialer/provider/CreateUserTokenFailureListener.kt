package com.elvalio.itelmobiledialer.provider

import d.c.b.a.d_2
import g.a.a

class CreateUserTokenFailureListener(private val listener: ResultListener) : d_2 {
    /**
     * Logs under the createUser tag, then forwards the failure as AuthResult.Error.
     */
    override fun onFailure(e: Exception) {
        a.h(e, "createUser getToken : ")
        listener.onError(AuthResult.Error(e))
    }
}
