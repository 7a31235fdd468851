/*
 * Completes sign-in by building a UserIdToken from the signed-in user's uid and phone plus the
 * received token string, and reports it to listener as AuthResult.Success.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.SignInResult
import com.huawei.agconnect.auth.TokenResult
import com.huawei.hmf.tasks.OnSuccessListener
import timber.log.Timber

class SignInTokenSuccessListener(
    private val signInResult: SignInResult,
    private val listener: ResultListener
) : OnSuccessListener<Any?> {
    override fun onSuccess(o: Any?) {
        // If the task delivered null, the !! on the next line throws, so listener hears nothing.
        val token = o as TokenResult?
        Timber.i(
            "createUser token : %s  token.expirePeriod : %s",
            token!!.token,
            token.expirePeriod
        )
        val returnedTokens = UserIdToken(
            signInResult.user.uid,
            signInResult.user.phone,
            token.token
        )
        listener.onSuccess(AuthResult.Success(returnedTokens))
    }
}
