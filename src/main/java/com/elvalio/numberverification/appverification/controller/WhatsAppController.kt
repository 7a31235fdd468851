/*
 * Fixes the channel to whatsapp, so the request goes to api/whatsapp/verify under baseUrl.
 */
package com.elvalio.numberverification.appverification.controller

/** Checks a code that the verification server sent by WhatsApp. */
object WhatsAppController {
    fun verifyOtp(phoneNumber: String, code: String, callback: (Boolean) -> Unit) =
        AppVerificationClient.verify("whatsapp", phoneNumber, code, callback)
}
