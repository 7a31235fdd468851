/*
 * A single onError serves both this interface and TypedResultListener, since
 * AuthenticationSMSActivity implements both.
 */
package com.elvalio.itelmobiledialer.provider

/**
 * Receives the outcome of a sign-in or token refresh: the user's id token, or the error.
 */
interface ResultListener {
    fun onSuccess(result: AuthResult.Success<UserIdToken>)
    fun onError(error: AuthResult.Error)
}
