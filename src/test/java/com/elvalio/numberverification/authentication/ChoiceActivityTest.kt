/*
 * Robolectric tests of ChoiceActivity, which offers verification channels for the number and
 * region it is given. Packages are marked installed through the shadow PackageManager, a button is
 * clicked, and the intents the activity started are checked. A messenger whose package is
 * installed opens AuthenticationAppActivity with an APP_NAME, and one that is not opens its market
 * page. A result sent back from the code screen becomes ChoiceActivity's own result.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import com.silverdialer.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChoiceActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Both extras can be null so that a test can open the screen without one of them.
     */
    private fun open(phone: String? = "+447700900123", region: String? = "44"): ChoiceActivity {
        val intent = Intent(app, ChoiceActivity::class.java).putExtra("PHONE_NUMBER", phone).putExtra("COUNTRY_CODE", region)
        return Robolectric.buildActivity(ChoiceActivity::class.java, intent).setup().get()
    }

    /**
     * A PackageInfo that carries only the package name is enough for the activity to treat that
     * package as installed.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    /** Clicks the button; gives the first intent it started. */
    private fun click(activity: ChoiceActivity, button: Int): Intent {
        activity.findViewById<View>(button)!!.performClick()
        // Drains every started intent and keeps the last one; if the click started nothing, the
        // sequence is empty and last() throws NoSuchElementException.
        return generateSequence { shadowOf(activity).nextStartedActivity }.last()
    }

    @Test
    fun installedWhatsAppOpensCodeScreenAndItsResultComesBack() {
        install("com.whatsapp")
        val activity = open()
        val code = click(activity, R.id.whatsapp_button)
        assertEquals(AuthenticationAppActivity::class.java.name, code.component!!.className)
        assertEquals("WHATSAPP", code.getStringExtra("APP_NAME"))
        assertEquals("+447700900123", code.getStringExtra("PHONE_NUMBER"))
        shadowOf(activity).receiveResult(code, 4, null)
        assertTrue(activity.isFinishing)
        assertEquals(4, shadowOf(activity).resultCode)
    }

    @Test
    fun missingPhoneOrRegionEndsWith2() {
        // A region of only whitespace counts as missing, just like a null phone; both cases finish
        // at once with 2.
        for (activity in listOf(open(phone = null), open(region = " "))) {
            assertTrue(activity.isFinishing)
            assertEquals(2, shadowOf(activity).resultCode)
        }
    }

    @Test
    fun onlyInfoSupplierChannelsShow() {
        val activity = open()
        val shown = listOf(R.id.whatsapp_button, R.id.telegram_button, R.id.viber_button, R.id.call_button, R.id.sms_button)
            .map { activity.findViewById<View>(it)!!.visibility == View.VISIBLE }
        // The order follows the id list above: with the default channels, only the first two
        // buttons are visible.
        assertEquals(listOf(true, true, false, false, false), shown)
        // performClick runs the listener even on a hidden button, which shows that calling opens
        // the dialer.
        assertEquals(Intent.ACTION_DIAL, click(activity, R.id.call_button).action)
    }

    @Test
    fun otherMessengersOpenCodeScreenOrStore() {
        install("com.viber.voip")
        // Each click uses a fresh screen, so the intents started by one cannot be read back by the
        // next.
        val viber = click(open(), R.id.viber_button)
        assertEquals(AuthenticationAppActivity::class.java.name, viber.component!!.className)
        assertEquals("VIBER", viber.getStringExtra("APP_NAME"))

        assertEquals(Uri.parse("market://details?id=org.telegram.messenger"), click(open(), R.id.telegram_button).data)
        // Robolectric resets installed packages between tests, so the messenger installed in the
        // first test is missing here and its store page opens.
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), click(open(), R.id.whatsapp_button).data)
        assertEquals("Whatsapp Not Installed", ShadowToast.getTextOfLatestToast())
    }
}
