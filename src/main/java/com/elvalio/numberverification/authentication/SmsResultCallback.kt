/*
 * Copies the result code from the activity that AuthenticationSMSActivity launched onto its own
 * result and finishes, passing that code up to its caller.
 */
package com.elvalio.numberverification.authentication

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class SmsResultCallback(private val targetActivity: AuthenticationSMSActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        targetActivity.setResult(result.resultCode)
        targetActivity.finish()
    }
}
