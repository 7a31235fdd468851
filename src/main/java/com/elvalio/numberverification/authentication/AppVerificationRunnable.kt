/*
 * Runs once a verification check is due: the progress dialog is hidden, and then the
 * VerificationControlStatus outcome decides between result 1 with a finish, or result 2, one more
 * failed attempt and the error state.
 */
package com.elvalio.numberverification.authentication

import com.elvalio.numberverification.appverification.controller.VerificationControlStatus
import com.elvalio.numberverification.constants.InfoSupplier

class AppVerificationRunnable(private val targetActivity: AuthenticationAppActivity) : Runnable {
    override fun run() {
        targetActivity.dismissProgressDialog()
        if (VerificationControlStatus.isVerified()) {
            targetActivity.setResult(1)
            // The first character is cut off, so "+12345" is passed as "12345".
            InfoSupplier.formatPair(targetActivity.phoneNumber.substring(1, targetActivity.phoneNumber.length))
            targetActivity.runOnUiThread { targetActivity.dismissAndFinish() }
        } else {
            targetActivity.setResult(2)
            targetActivity.failedAttempts = targetActivity.failedAttempts + 1
            targetActivity.showErrorState()
        }
    }
}
