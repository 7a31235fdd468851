/*
 * Passes on the result code from the activity that ChoiceActivity launched as ChoiceActivity's own
 * result, then finishes, so its caller receives that code.
 */
package com.elvalio.numberverification.authentication

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class ChoiceResultCallback(private val targetActivity: ChoiceActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        targetActivity.setResult(result.resultCode)
        targetActivity.finish()
    }
}
