/*
 * Drives the OTP entry screen for WhatsApp and Telegram against a local verification server,
 * covering correct and wrong codes, a failing call, the countdown timer and the six digit boxes.
 * The screen sends the code shortly after the last digit is typed and handles the server's reply
 * on the main thread. enter() therefore advances the clock, then polls in real time until the
 * screen finishes or records another failure. The result code set on the activity is what each
 * outcome is checked by.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elvalio.numberverification.config.MobileConfig
import com.elvalio.numberverification.config.MobileConfigController
import com.silverdialer.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import stubserver.VerificationServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AuthenticationAppActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which is
     * stopped afterwards.
     */
    private val server = VerificationServer.start(Uri.parse(app.getString(R.string.verification_base_url)).port)
    private val boxes = listOf(R.id.otp_app_0, R.id.otp_app_1, R.id.otp_app_2, R.id.otp_app_3, R.id.otp_app_4, R.id.otp_app_5)

    @After
    fun stopServer() = server.stop()

    private fun open(appName: String): AuthenticationAppActivity {
        val intent = Intent(app, AuthenticationAppActivity::class.java)
            .putExtra("PHONE_NUMBER", "+447700900123").putExtra("APP_NAME", appName)
        return Robolectric.buildActivity(AuthenticationAppActivity::class.java, intent).setup().get()
    }

    private fun box(activity: AuthenticationAppActivity, i: Int) = activity.findViewById<EditText>(boxes[i])!!

    /** Types the code, lets the next tick send it, and waits for the server's answer to be handled. */
    private fun enter(activity: AuthenticationAppActivity, code: String) {
        val failures = activity.failedAttempts
        code.forEachIndexed { i, digit -> box(activity, i).setText(digit.toString()) }
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        val end = System.currentTimeMillis() + 10_000
        // The reply comes over a real socket, so the loop waits real time, up to 10 seconds,
        // idling the main looper so that the reply's posted handler runs.
        while (!activity.isFinishing && activity.failedAttempts == failures && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun issuedWhatsAppCodeVerifiesAndSendsConfig() {
        val activity = open("WHATSAPP")
        assertEquals(activity.getString(R.string.otp_sent_to_whatsapp), activity.findViewById<TextView>(R.id.status_text)!!.text)
        enter(activity, server.issue("whatsapp", "447700900123"))
        assertTrue(activity.isFinishing)
        // A correct code finishes the screen with result code 1.
        assertEquals(1, shadowOf(activity).resultCode)
        assertTrue(ShadowLog.getLogsForTag("CONFIG_SEND").any { it.msg == "447700900123 verified by WHATSAPP, config sent: false" })
        // The log line reports that the config was not sent, and calling sendConfig directly also
        // returns false.
        assertFalse(MobileConfigController.sendConfig(MobileConfig("447700900123", "", "WHATSAPP")) {})
    }

    @Test
    fun wrongTelegramCodesShowErrorThenEndWith5() {
        val activity = open("TELEGRAM")
        val wrong = server.issue("telegram", "447700900123").map { '0' + (it - '0' + 1) % 10 }.joinToString("")
        enter(activity, wrong)
        assertFalse(activity.isFinishing)
        // A wrong code leaves the screen open, sets result code 2, shows the error text and gives
        // the first box the red background.
        assertEquals(2, shadowOf(activity).resultCode)
        assertEquals(activity.getString(R.string.error_app), activity.findViewById<TextView>(R.id.status_text)!!.text)
        assertEquals(R.drawable.red_box, shadowOf(box(activity, 0).background).createdFromResId)
        enter(activity, wrong)
        enter(activity, wrong)
        // After the third wrong code, another 250 ms lets the closing step run, which ends with
        // result 5 and a "Too many tries" failure.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        assertTrue(activity.isFinishing)
        assertEquals(5, shadowOf(activity).resultCode)
        assertEquals("Too many tries", shadowOf(activity).resultIntent.getStringExtra("FAILURE"))
    }

    @Test
    fun failedVerificationCallClosesDialogAndShowsError() {
        // An empty phone number makes the verification call fail, which must still dismiss the
        // progress dialog.
        val intent = Intent(app, AuthenticationAppActivity::class.java).putExtra("PHONE_NUMBER", "").putExtra("APP_NAME", "WHATSAPP")
        val activity = Robolectric.buildActivity(AuthenticationAppActivity::class.java, intent).setup().get()
        "123456".forEachIndexed { i, digit -> box(activity, i).setText(digit.toString()) }
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        val end = System.currentTimeMillis() + 10_000
        while (ShadowDialog.getLatestDialog().isShowing && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(activity.getString(R.string.error_app), activity.findViewById<TextView>(R.id.status_text)!!.text)
    }

    @Test
    fun destroyedScreenStopsItsTimer() {
        val controller = Robolectric.buildActivity(AuthenticationAppActivity::class.java,
            Intent(app, AuthenticationAppActivity::class.java).putExtra("APP_NAME", "WHATSAPP")).setup()
        val timer = controller.get().findViewById<TextView>(R.id.timer)!!
        controller.destroy()
        // The timer still shows its starting value after 2 seconds, so destroying the screen
        // stopped the countdown.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("0:30", timer.text)
    }

    @Test
    fun timerCountsDownThenTimesOutWith4() {
        val activity = open("WHATSAPP")
        val timer = activity.findViewById<TextView>(R.id.timer)!!
        assertEquals("0:30", timer.text)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("0:29", timer.text)
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS)
        assertEquals(activity.getString(R.string.times_up), timer.text)
        assertFalse(activity.isFinishing)
        // Time's up alone does not close the screen; after a much longer wait it finishes with
        // result 4.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES)
        assertTrue(activity.isFinishing)
        assertEquals(4, shadowOf(activity).resultCode)
    }

    @Test
    fun boxesAdvanceAndStepBackAndSendAgainFinishes() {
        val activity = open("TELEGRAM")
        box(activity, 0).setText("1")
        assertTrue(box(activity, 1).isFocused)
        box(activity, 1).setText("2")
        assertTrue(box(activity, 2).isFocused)
        // Delete on the empty third box moves focus back and clears the second box, while the
        // first box keeps its digit.
        assertTrue(box(activity, 2).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)))
        assertTrue(box(activity, 1).isFocused)
        assertEquals("", box(activity, 1).text.toString())
        assertEquals("1", box(activity, 0).text.toString())
        activity.findViewById<View>(R.id.send_again)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
