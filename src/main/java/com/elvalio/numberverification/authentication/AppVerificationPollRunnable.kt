/*
 * Hides the progress dialog, then on a verified status finishes AuthenticationAppActivity with
 * result 1. Otherwise it sets result 2, adds one to failedAttempts and shows the error state.
 */
package com.elvalio.numberverification.authentication

import com.elvalio.numberverification.appverification.controller.VerificationControlStatus
import com.elvalio.numberverification.constants.InfoSupplier

class AppVerificationPollRunnable(private val targetActivity: AuthenticationAppActivity) : Runnable {
    override fun run() {
        targetActivity.dismissProgressDialog()
        if (VerificationControlStatus.isVerified()) {
            targetActivity.setResult(1)
            // Drops the first character, so "+12345" becomes "12345"; an empty phoneNumber makes
            // substring throw.
            InfoSupplier.formatPair(targetActivity.phoneNumber.substring(1, targetActivity.phoneNumber.length))
            targetActivity.runOnUiThread { targetActivity.dismissAndFinish() }
        } else {
            targetActivity.setResult(2)
            targetActivity.failedAttempts = targetActivity.failedAttempts + 1
            targetActivity.showErrorState()
        }
    }
}
