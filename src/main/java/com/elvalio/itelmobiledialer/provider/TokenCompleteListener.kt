/*
 * Exactly one of onSuccess or onError is called for each completed task. The user is the one
 * captured at construction; it is not read again when the task ends.
 */
package com.elvalio.itelmobiledialer.provider

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult

/**
 * Pairs the user's uid and phone with the refreshed token, or forwards the task's failure.
 */
class TokenCompleteListener(
    private val user: FirebaseUser,
    private val listener: ResultListener
) : OnCompleteListener<GetTokenResult> {
    override fun onComplete(task: Task<GetTokenResult>) {
        // task.result is read only after isSuccessful is true, so it cannot throw here.
        if (task.isSuccessful) {
            listener.onSuccess(
                AuthResult.Success(UserIdToken(user.uid, user.phoneNumber, task.result.token))
            )
        } else {
            listener.onError(AuthResult.Error(task.exception))
        }
    }
}
