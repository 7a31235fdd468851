/*
 * Called on the thread of AppVerificationClient.verify. The status is stored first and only then
 * posted to the UI thread, so AppVerificationRunnable sees this answer.
 */
package com.elvalio.numberverification.authentication

import com.elvalio.numberverification.appverification.controller.VerificationControlStatus

/** Records WhatsAppController's answer and lets AppVerificationRunnable act on it. */
class WhatsAppVerifyCallback(private val targetActivity: AuthenticationAppActivity) : (Boolean) -> Unit {
    override fun invoke(verified: Boolean) {
        VerificationControlStatus.setVerified(verified)
        targetActivity.runOnUiThread(AppVerificationRunnable(targetActivity))
    }
}
