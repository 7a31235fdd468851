/*
 * Continues a successful user creation by logging the new user's phone and uid, then requesting a
 * token whose outcome reaches listener.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.SignInResult
import com.huawei.hmf.tasks.OnSuccessListener
import timber.log.Timber

class CreateUserSuccessListener(
    private val listener: ResultListener
) : OnSuccessListener<Any?> {
    override fun onSuccess(o: Any?) {
        val createdUser = o as SignInResult?
        Timber.i(
            "createUser user.phone : %s user.uid : %s",
            createdUser!!.user.phone,
            createdUser.user.uid
        )

        // Passing true forces a refreshed token, and the two handlers below report its result to
        // listener.
        val task = createdUser.user.getToken(true)
        task.addOnSuccessListener(SignInTokenSuccessListener(createdUser, listener))
        task.addOnFailureListener(SignInTokenFailureListener(listener))
    }
}
