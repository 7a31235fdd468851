/*
 * Fixes the channel to telegram. Like AppVerificationClient.verify, it blocks and answers on the
 * calling thread.
 */
package com.elvalio.numberverification.appverification.controller

/** Checks a code that the verification server sent by Telegram. */
object TelegramController {
    fun verifyOtp(phoneNumber: String, code: String, callback: (Boolean) -> Unit) =
        AppVerificationClient.verify("telegram", phoneNumber, code, callback)
}
