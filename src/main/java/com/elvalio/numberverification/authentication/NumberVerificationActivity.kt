/*
 * Collects a phone number with a country picker, validates it with libphonenumber, and launches
 * the SMS or choice screen to verify it. A tap on verify builds the full number, then either
 * proceeds or, after a failed check, offers to continue anyway. The child's result code comes back
 * through codeSentLauncher and is returned to this activity's caller with the number.
 */
package com.elvalio.numberverification.authentication

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.databinding.ActivityNumberVerificationBinding
import com.silverdialer.app.R

class NumberVerificationActivity : AppCompatActivity() {
    companion object {
        const val RESULT_NONE = 0
    }
    
    private lateinit var binding: ActivityNumberVerificationBinding
    private lateinit var codeSentIntent: Intent
    /**
     * Holds "INVALID" until verify is first tapped; onVerificationResult returns whatever value is
     * held here.
     */
    private var phoneNumber: String = "INVALID"
    
    /**
     * Registered while the activity is constructed, as the Activity Result API requires
     * registration before the activity starts; every launch in proceedToVerification reports back
     * here.
     */
    private val codeSentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onVerificationResult(result)
    }
    
    private fun onVerificationResult(result: ActivityResult) {
        // The child's result code is kept as it is, and the number is attached under PHONE_NUMBER,
        // the same key used for the outgoing extra.
        setResult(result.resultCode, Intent().putExtra("PHONE_NUMBER", phoneNumber))
        finish()
    }
    
    private fun onInvalidNumberDismissed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        binding.phoneNumberInput.requestFocus()
    }
    
    private fun onVerifyClicked(view: View) {
        // Whitespace is stripped and the country code prefixed: code 44 with input "12 34 56"
        // gives "+44123456".
        phoneNumber =
            "+" +
                binding.countryCodePicker.selectedCountryCode +
                binding.phoneNumberInput.text.toString().replace("\\s".toRegex(), "")
        // Counts local digits only: "12 34 56" has length 6 and just meets the lower bound.
        val numberLength =
            binding.phoneNumberInput.text.toString().replace("\\s".toRegex(), "").length
        val regionCode =
            binding.countryCodePicker.selectedCountryCode
                .toString()
        var valid = false
        try {
            // Numbers shorter than 6 or longer than 22 local characters skip parsing and stay
            // invalid.
            if (numberLength <= 22) {
                if (numberLength >= 6) {
                    val phoneNumberUtil = PhoneNumberUtil.getInstance()
                    val number =
                        phoneNumberUtil.parse(
                            binding.phoneNumberInput.text.toString()
                                .replace(
                                    "\\s".toRegex(),
                                    ""
                                ),
                            phoneNumberUtil.getRegionCodeForCountryCode(regionCode.toInt())
                        )
                    valid = phoneNumberUtil.isValidNumber(number)
                }
            }
        } catch (e: Exception) {
            // A number that cannot be parsed counts as invalid
        }
        if (valid) {
            Snackbar.make(
                binding.root,
                "Phone Number $phoneNumber is Correct",
                Snackbar.LENGTH_SHORT
            ).show()
            proceedToVerification(phoneNumber)
        } else {
            // Invalid or unparsable numbers still get a choice: continue with the unchecked number
            // or go back and edit it.
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.invalid_number))
            builder.setPositiveButton(R.string.continue_anyway) { dialog, which ->
                onContinueAnyway(
                    dialog,
                    which
                )
            }
            builder.setNegativeButton(R.string.cancel) { dialog, which ->
                onInvalidNumberDismissed(
                    dialog,
                    which
                )
            }
            builder.create().show()
        }
    }
    
    private fun onContinueAnyway(dialog: DialogInterface, which: Int) {
        proceedToVerification(phoneNumber)
        dialog.dismiss()
    }
    
    private fun proceedToVerification(number: String) {
        // SMS takes precedence, and the choice screen is used only when no SMS channel exists but
        // a messenger does. Both screens get the full number and the bare country code.
        if (InfoSupplier.hasSmsChannel()) {
            codeSentIntent =
                Intent(
                    this@NumberVerificationActivity,
                    AuthenticationSMSActivity::class.java
                )
            codeSentIntent.putExtra("PHONE_NUMBER", number)
            codeSentIntent.putExtra(
                "COUNTRY_CODE",
                binding.countryCodePicker.selectedCountryCode
            )
            codeSentLauncher.launch(codeSentIntent, null)
        } else if (InfoSupplier.hasInstantMessenger()) {
            codeSentIntent =
                Intent(
                    this@NumberVerificationActivity,
                    ChoiceActivity::class.java
                )
            codeSentIntent.putExtra("PHONE_NUMBER", number)
            codeSentIntent.putExtra(
                "COUNTRY_CODE",
                binding.countryCodePicker.selectedCountryCode
            )
            codeSentLauncher.launch(codeSentIntent, null)
        } else {
            // With neither channel nothing is launched, so the activity stays open and no result
            // is set.
            Toast.makeText(
                applicationContext,
                "Failed To verify. No Methods Provided",
                Toast.LENGTH_LONG
            ).show()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNumberVerificationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.setOnClickListener(PlaceholderClickListener)
        binding.countryCodePicker.setAutoDetectedCountry(true)
        binding.phoneNumberInput.requestFocus()
        binding.logoImage.setImageResource(InfoSupplier.getIconResId())
        binding.verifyButton.setOnClickListener { view -> onVerifyClicked(view) }
    }
}
