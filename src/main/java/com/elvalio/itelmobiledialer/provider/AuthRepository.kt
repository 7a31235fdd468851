/*
 * Starts the three steps of phone sign-in without blocking. Each method asks the provider for a
 * task, attaches listener objects that wrap the caller's listener, and returns at once. Code
 * requests and user creation go through AGConnect, and token refresh goes through the signed-in
 * Firebase user. Results arrive later, on the tasks' callbacks.
 */
package com.elvalio.itelmobiledialer.provider

import com.google.firebase.auth.FirebaseAuth
import com.huawei.agconnect.auth.AGConnectAuth
import com.huawei.agconnect.auth.PhoneUser

/**
 * Phone sign-in through Huawei AGConnect and token refresh through Firebase; each call reports to
 * its listener through the provider's task listeners.
 */
class AuthRepository() {
    fun requestOtp(countryCode: String, phoneNumber: String, listener: TypedResultListener) {
        val task = AGConnectAuth.getInstance().requestVerifyCode(countryCode, phoneNumber)
        task.addOnSuccessListener(OtpRequestSuccessListener(listener))
        task.addOnFailureListener(OtpRequestFailureListener(listener))
    }

    fun createUser(countryCode: String, phoneNumber: String, code: String, listener: ResultListener) {
        val task = AGConnectAuth.getInstance().createUser(PhoneUser(countryCode, phoneNumber, code))
        task.addOnSuccessListener(CreateUserSuccessListener(listener))
        task.addOnFailureListener(FailureForwarder(listener))
    }

    /** With nobody signed in to Firebase, nothing is reported. */
    fun refreshToken(listener: ResultListener) {
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val task = FirebaseAuth.getInstance().getAccessToken(user, false)
        // The complete listener receives this repository as well as the caller's listener.
        task.addOnCompleteListener(UserTokenRefreshListener(this, listener))
        task.addOnFailureListener(ErrorForwarder(listener))
    }
}
