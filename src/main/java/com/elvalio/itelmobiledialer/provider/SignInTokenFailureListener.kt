package com.elvalio.itelmobiledialer.provider

import d.c.b.a.d_2
import g.a.a

class SignInTokenFailureListener(private val listener: ResultListener) : d_2 {
    /**
     * Logs under the signIn tag, then forwards the failure as AuthResult.Error.
     */
    override fun onFailure(e: Exception) {
        a.h(e, "signIn getToken : ")
        listener.onError(AuthResult.Error(e))
    }
}
