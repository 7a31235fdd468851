/*
 * Robolectric tests of AuthenticationSMSActivity, driven through the activity's phone and region
 * extras, its six code boxes and the main looper. Each test opens the screen for one fixed number
 * and region, then reads back the code that AGConnectAuth recorded as sent to that pair. It types
 * that code or a wrong one, or presses a button, and checks whether the screen finishes and with
 * which result code. The InfoSupplier channel list is static state shared with the activity, so
 * every test that changes it relies on the @After restore.
 */
package com.elvalio.numberverification.authentication

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elvalio.numberverification.constants.InfoSupplier
import com.huawei.agconnect.auth.AGConnectAuth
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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AuthenticationSMSActivityTest {
    /**
     * JUnit builds a new instance for every test, so this copy holds the channel list as it was
     * just before that test.
     */
    private val channels = ArrayList(InfoSupplier.getChannels())
    private val boxes = listOf(R.id.otp_0, R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4, R.id.otp_5)

    @After
    fun restoreChannels() {
        // Refills the same list in place rather than swapping it, because the activity reads
        // whatever getChannels returns.
        InfoSupplier.getChannels().apply { clear(); addAll(channels) }
    }

    /**
     * Runs everything posted to the main thread; without it, work the activity posts would not
     * have happened when the asserts run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): AuthenticationSMSActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AuthenticationSMSActivity::class.java)
            .putExtra("PHONE_NUMBER", "+447700900123").putExtra("COUNTRY_CODE", "44")
        // setup() takes the activity through create, start and resume, and idle() then lets posted
        // start-up work run, such as the send that sentCode reads back.
        return Robolectric.buildActivity(AuthenticationSMSActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun type(activity: AuthenticationSMSActivity, code: String) {
        // Digit i goes into box i, one character per box; a code longer than six digits would run
        // past the list and throw.
        code.forEachIndexed { i, digit -> activity.findViewById<EditText>(boxes[i])!!.setText(digit.toString()) }
        // Idles once after the last digit so the check the filled boxes start has finished.
        idle()
    }

    /**
     * Region and number must match the extras set in open(); the !! fails the test if nothing was
     * sent to that pair.
     */
    private fun sentCode() = AGConnectAuth.getInstance().lastCodeSentTo("44", "+447700900123")!!

    @Test
    fun sentCodeTypedInVerifies() {
        val activity = open()
        val status = activity.findViewById<TextView>(R.id.sms_status_text)!!.text
        assertEquals(activity.getString(R.string.otp_sent_to_sms, "+447700900123"), status)
        type(activity, sentCode())
        assertTrue(activity.isFinishing)
        assertEquals(1, shadowOf(activity).resultCode)
    }

    @Test
    fun wrongCodeShowsErrorAndStays() {
        val activity = open()
        // Adds one to each digit modulo 10, so every digit differs from the sent one: "123459"
        // becomes "234560".
        type(activity, sentCode().map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.error_sms), activity.findViewById<TextView>(R.id.sms_status_text)!!.text)
        val box = activity.findViewById<View>(R.id.otp_3)!!
        // otp_3 stands for all the boxes; the shadow tells which drawable resource the background
        // came from.
        assertEquals(R.drawable.red_box, shadowOf(box.background).createdFromResId)
    }

    @Test
    fun cancelButtonAndBackDialogEndWith3() {
        val cancelled = open()
        cancelled.findViewById<View>(R.id.sms_cancel_button)!!.performClick()
        assertTrue(cancelled.isFinishing)
        assertEquals(3, shadowOf(cancelled).resultCode)

        val back = open()
        // Back does not finish the screen at once: it shows a dialog, and only its positive button
        // ends with 3.
        @Suppress("DEPRECATION") back.onBackPressed()
        assertFalse(back.isFinishing)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the dialog's click handling run before checking that the activity finished.
        idle()
        assertTrue(back.isFinishing)
        assertEquals(3, shadowOf(back).resultCode)
    }

    @Test
    fun otherMethodsOpenChoiceWhoseResultComesBack() {
        val activity = open()
        activity.findViewById<View>(R.id.other_methods_button)!!.performClick()
        val choice = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ChoiceActivity::class.java.name, choice.component!!.className)
        assertEquals("+447700900123", choice.getStringExtra("PHONE_NUMBER"))
        assertEquals("44", choice.getStringExtra("COUNTRY_CODE"))
        // Hands back 5 as if ChoiceActivity had returned it; the SMS screen passes that code on as
        // its own result.
        shadowOf(activity).receiveResult(choice, 5, null)
        assertTrue(activity.isFinishing)
        assertEquals(5, shadowOf(activity).resultCode)

        // Leaves "SMS" as the only channel, so a newly opened screen hides the other-methods
        // button.
        InfoSupplier.getChannels().retainAll(listOf("SMS"))
        assertEquals(View.GONE, open().findViewById<View>(R.id.other_methods_button)!!.visibility)
    }
}
