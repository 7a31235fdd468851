/*
 * @Volatile makes a value written on a network thread visible to the runnables that read it on the
 * UI thread.
 */
package com.elvalio.numberverification.appverification.controller

/** The outcome of the last messenger code check, read by the verification runnables. */
object VerificationControlStatus {
    @Volatile
    private var verified = false

    @JvmStatic
    fun isVerified() = verified

    @JvmStatic
    fun setVerified(value: Boolean) {
        verified = value
    }
}
