/*
 * AuthRepository.requestOtp reports through it; AuthenticationSMSActivity treats onComplete as the
 * code having been sent.
 */
package com.elvalio.itelmobiledialer.provider

/**
 * Receives the outcome of a code request, which carries no data.
 */
interface TypedResultListener {
    fun onComplete()
    fun onError(error: AuthResult.Error)
}
