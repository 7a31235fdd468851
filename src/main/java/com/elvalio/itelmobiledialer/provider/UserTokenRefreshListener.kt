package com.elvalio.itelmobiledialer.provider

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult

class UserTokenRefreshListener(
    private val source: AuthRepository,
    private val listener: ResultListener
) : OnCompleteListener<GetTokenResult> {
    override fun onComplete(task: Task<GetTokenResult>) {
        // Only a successful task goes on. A null value from currentUser or getAccessToken() reports
        // nothing to listener.
        if (task.isSuccessful) {
            FirebaseAuth.getInstance().currentUser?.let {
                val authRes = FirebaseAuth.getInstance(it.app).getAccessToken(it, true)
                if (authRes != null) {
                    authRes.addOnCompleteListener(TokenCompleteListener(it, listener))
                }
            }
        }
    }
}
