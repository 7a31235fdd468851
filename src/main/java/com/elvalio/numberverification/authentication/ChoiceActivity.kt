/*
 * Shows one button per verification channel and starts the matching verification screen for the
 * phone number it was launched with. onCreate reads PHONE_NUMBER and COUNTRY_CODE from the
 * starting intent, hides each button whose channel InfoSupplier.getChannels() does not list, and
 * wires the buttons to the open methods. The app-based methods check that the messaging app's
 * package is installed, then launch AuthenticationAppActivity through authLauncher with APP_NAME
 * set. When that check throws, they open the store listing instead.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.databinding.ActivityChoiceBinding
import com.silverdialer.app.R

/**
 * Choose a channel and click on the respective button.
 **/

class ChoiceActivity : AppCompatActivity() {

    private lateinit var binding: ActivityChoiceBinding
    /**
     * The launcher is registered as a field initializer so that registration happens before the
     * activity is started, as the Activity Result API requires.
     */
    private val authLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ChoiceResultCallback(this))

    /**
     * Launches AuthenticationSMSActivity with both PHONE_NUMBER and COUNTRY_CODE; this is the only
     * path that passes the region.
     */
    private fun openSmsAuth(phone: String?, region: String?, view: View) {
        val intent = Intent(this@ChoiceActivity, AuthenticationSMSActivity::class.java).putExtra(
            "PHONE_NUMBER", phone
        )
        intent.putExtra("COUNTRY_CODE", region)
        authLauncher.launch(intent, null)
    }

    private fun openViberAuth(phone: String?, view: View) {
        val pkgName = "com.viber.voip"
        try {
            // Throws PackageManager.NameNotFoundException when the package is not installed, which
            // sends control to the catch block.
            packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
            val intent = Intent(this@ChoiceActivity, AuthenticationAppActivity::class.java).putExtra(
                "PHONE_NUMBER", phone
            )
            intent.putExtra("APP_NAME", "VIBER")

            authLauncher.launch(intent, null)
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(null)
                )
            )
        } catch (e: Exception) {
            // Any exception from the try block lands here and opens the store page for pkgName
            // through the market scheme.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$pkgName")
                )
            )
        }
        // Hides the whole choice layout on both paths, whether after a launch or after the store
        // page is opened.
        binding.root.visibility = View.GONE
    }

    private fun openTelegramAuth(phone: String?, view: View) {
        val pkgName = "org.telegram.messenger"
        try {
            // Uses the same installed-package check as openViberAuth; only the package name and
            // APP_NAME differ.
            packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
            val intent = Intent(this@ChoiceActivity, AuthenticationAppActivity::class.java).putExtra(
                "PHONE_NUMBER", phone
            )
            intent.putExtra("APP_NAME", "TELEGRAM")

            authLauncher.launch(intent, null)
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(null)
                )
            )
        } catch (e: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$pkgName")
                )
            )
        }
        binding.root.visibility = View.GONE
    }

    /**
     * Verify number through WhatsApp
     **/
    private fun openWhatsAppAuth(phone: String?, view: View) {
        val pkgName = "com.whatsapp"
        try {
            // Unlike the other two app methods, a missing package here also shows a toast and
            // returns early, so the choice layout stays visible.
            packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
            val intent = Intent(this@ChoiceActivity, AuthenticationAppActivity::class.java).putExtra(
                "PHONE_NUMBER", phone
            )
            intent.putExtra("APP_NAME", "WHATSAPP")

            authLauncher.launch(intent, null)
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(null)
                )
            )
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Whatsapp Not Installed", Toast.LENGTH_SHORT).show()
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$pkgName")
                )
            )
            return
        }
        binding.root.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChoiceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val phone: String? = intent.extras?.getString("PHONE_NUMBER")
        val region: String? = intent.extras?.getString("COUNTRY_CODE")

        // isNullOrBlank treats null, empty and whitespace-only values alike, so an extra of "  "
        // also ends here with result code 2.
        if (phone.isNullOrBlank() || region.isNullOrBlank()) {
            setResult(2)

            this.getString(R.string.failedPhoneNumber)

            // finish() only schedules the close, so onCreate keeps running and still sets up the
            // buttons below.
            finish()
        }

        // A button stays visible only when its channel name appears in InfoSupplier.getChannels();
        // for example, a list holding only WHATSAPP and CALL hides telegramButton and viberButton.
        if(!InfoSupplier.getChannels().contains("WHATSAPP")) binding.whatsappButton.visibility = View.GONE
        if(!InfoSupplier.getChannels().contains("TELEGRAM")) binding.telegramButton.visibility = View.GONE
        if(!InfoSupplier.getChannels().contains("VIBER")) binding.viberButton.visibility = View.GONE
        if(!InfoSupplier.getChannels().contains("CALL")) binding.callButton.visibility = View.GONE

        // The SMS button is hidden whatever the channel list holds.
        binding.smsButton.visibility = View.GONE

        binding.smsButton.setOnClickListener {
            openSmsAuth(phone, region, it)
        }

        binding.whatsappButton.setOnClickListener {
            openWhatsAppAuth(phone, it)
        }

        // CallButtonListener is passed as the listener object itself, without the phone or region.
        binding.callButton.setOnClickListener(CallButtonListener)

        binding.viberButton.setOnClickListener {
            openViberAuth(phone, it)
        }

        binding.telegramButton.setOnClickListener {
            openTelegramAuth(phone, it)
        }
    }
}
