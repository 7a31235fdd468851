/*
 * The starting value is read from InfoSupplier when the ViewModel is first created; later writes
 * replace it.
 */
package com.elvalio.numberverification.authentication

import androidx.lifecycle.ViewModel
import com.elvalio.numberverification.constants.InfoSupplier

/** Keeps the messenger code screen's countdown, in seconds, across recreation. */
class OTPViewModel : ViewModel() {
    var timeRemaining = InfoSupplier.getTimeoutSeconds()
}
