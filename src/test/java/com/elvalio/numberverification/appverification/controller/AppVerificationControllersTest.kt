/*
 * Runs the Telegram and WhatsApp verifyOtp calls against a local verification server that issues
 * codes, and checks the true or false each one reports.
 */
package com.elvalio.numberverification.appverification.controller

import android.net.Uri
import com.silverdialer.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.VerificationServer

@RunWith(RobolectricTestRunner::class)
class AppVerificationControllersTest {
    /**
     * Turns the callback into a return value; it stays null if verify has not called back by the
     * time it returns.
     */
    private fun answers(verify: (String, String, (Boolean) -> Unit) -> Unit, code: String): Boolean? {
        var verified: Boolean? = null
        verify("447700900123", code) { verified = it }
        return verified
    }

    @Test
    fun controllersReportWhatTheServerSays() {
        // The server must listen on the port that the app's verification URL points to.
        val port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.verification_base_url)).port
        val server = VerificationServer.start(port)
        val whatsApp = server.issue("whatsapp", "447700900123")
        val telegram = server.issue("telegram", "447700900123")
        try {
            // Each digit is raised by one, wrapping at 9, so "123459" becomes "234560", a code
            // that is sure to be wrong.
            assertEquals(false, answers(TelegramController::verifyOtp, telegram.map { '0' + (it - '0' + 1) % 10 }.joinToString("")))
            // A wrong attempt does not use up the Telegram code.
            assertEquals(true, answers(TelegramController::verifyOtp, telegram))
            assertEquals(true, answers(WhatsAppController::verifyOtp, whatsApp))
            // A WhatsApp code is accepted once; using it a second time gives false.
            assertEquals(false, answers(WhatsAppController::verifyOtp, whatsApp))
        } finally {
            server.stop()
        }
        // With the server stopped, the result is false rather than null.
        assertEquals(false, answers(WhatsAppController::verifyOtp, whatsApp))
    }
}
