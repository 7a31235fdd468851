/*
 * Runs on the thread that called verify. The status is stored before posting, so the runnable on
 * the UI thread reads this answer.
 */
package com.elvalio.numberverification.authentication

import com.elvalio.numberverification.appverification.controller.VerificationControlStatus

/** Records TelegramController's answer and lets AppVerificationPollRunnable act on it. */
class TelegramVerifyCallback(private val targetActivity: AuthenticationAppActivity) : (Boolean) -> Unit {
    override fun invoke(verified: Boolean) {
        VerificationControlStatus.setVerified(verified)
        targetActivity.runOnUiThread(AppVerificationPollRunnable(targetActivity))
    }
}
