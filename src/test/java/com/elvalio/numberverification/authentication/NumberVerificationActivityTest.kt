/*
 * Robolectric tests of NumberVerificationActivity: each one fills in the country code and number,
 * clicks verify, runs the main looper and checks the next screen started. A valid number is sent
 * on in +<code><digits> form to the SMS screen, or to ChoiceActivity when "SMS" is not among the
 * InfoSupplier channels. With no channels at all, the screen only shows a toast. A number that is
 * not valid first raises a dialog: cancel keeps the user on the screen, and continue goes on as if
 * the number were valid.
 */
package com.elvalio.numberverification.authentication

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.elvalio.numberverification.constants.InfoSupplier
import com.silverdialer.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NumberVerificationActivityTest {
    private val channels = ArrayList(InfoSupplier.getChannels())
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly started
     * activity.
     */
    private val activity = Robolectric.buildActivity(NumberVerificationActivity::class.java).setup().get()

    @After
    fun restoreChannels() {
        InfoSupplier.getChannels().apply { clear(); addAll(channels) }
    }

    private fun verify(code: String, number: String) {
        activity.findViewById<EditText>(R.id.country_code_picker)!!.setText(code)
        activity.findViewById<EditText>(R.id.phone_number_input)!!.setText(number)
        activity.findViewById<View>(R.id.verify_button)!!.performClick()
        // Lets the work started by the click run before any result is read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun answer(button: Int) {
        // A click that showed no dialog leaves this null, and the cast then throws.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(activity.getString(R.string.invalid_number), shadowOf(dialog).message)
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Both buttons dismiss the dialog, whichever one was pressed.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun validNumberOpensSmsScreenAndPassesItsResultBack() {
        verify("44", "7400 123456")
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(AuthenticationSMSActivity::class.java.name, sms.component!!.className)
        // The space is dropped and "+" and the code are put in front: "44" and "7400 123456" give
        // "+447400123456".
        assertEquals("+447400123456", sms.getStringExtra("PHONE_NUMBER"))
        assertEquals("44", sms.getStringExtra("COUNTRY_CODE"))
        shadowOf(activity).receiveResult(sms, 1, null)
        assertTrue(activity.isFinishing)
        assertEquals(1, shadowOf(activity).resultCode)
        // The number goes back to the caller in the result intent as well as in the result code.
        assertEquals("+447400123456", shadowOf(activity).resultIntent.getStringExtra("PHONE_NUMBER"))
    }

    @Test
    fun invalidNumberAsksThenCancelsOrContinues() {
        val input = activity.findViewById<EditText>(R.id.phone_number_input)!!
        verify("44", "12345") // too short: never parsed
        // Moves focus away first, so the later focus check shows that cancelling put it back on
        // the number field.
        activity.findViewById<View>(R.id.country_code_picker)!!.requestFocus()
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(input.isFocused)
        // Cancelling starts no screen.
        assertNull(shadowOf(activity).nextStartedActivity)
        verify("44", "7700 900123") // Ofcom's drama range: libphonenumber calls it not valid
        answer(DialogInterface.BUTTON_POSITIVE)
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(AuthenticationSMSActivity::class.java.name, sms.component!!.className)
        // Continuing sends the number in the same form a valid one gets.
        assertEquals("+447700900123", sms.getStringExtra("PHONE_NUMBER"))
    }

    @Test
    fun channelsChooseTheNextScreen() {
        // With "SMS" removed and other channels left, the choice screen opens instead of the SMS
        // one.
        InfoSupplier.getChannels().remove("SMS")
        verify("44", "7400 123456")
        val choice = shadowOf(activity).nextStartedActivity
        assertEquals(ChoiceActivity::class.java.name, choice.component!!.className)
        assertEquals("+447400123456", choice.getStringExtra("PHONE_NUMBER"))
        assertEquals("44", choice.getStringExtra("COUNTRY_CODE"))
        // An empty list starts nothing and only shows a toast; @After puts the channels back.
        InfoSupplier.getChannels().clear()
        verify("44", "7400 123456")
        assertEquals("Failed To verify. No Methods Provided", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
