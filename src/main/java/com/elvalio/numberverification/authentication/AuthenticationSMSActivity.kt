/*
 * A code is requested as soon as the screen is created. Six one-digit boxes feed a shared watcher
 * that submits the joined code once every box is filled. AuthRepository answers through this
 * activity, which implements both listener interfaces: onComplete reports the code as sent,
 * onSuccess closes the screen and onError marks the boxes red. Cancelling, from the button or the
 * back dialog, and the result of the other methods screen are handled by listener objects that
 * receive this activity.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.elvalio.itelmobiledialer.provider.AuthRepository
import com.elvalio.itelmobiledialer.provider.AuthResult
import com.elvalio.itelmobiledialer.provider.ResultListener
import com.elvalio.itelmobiledialer.provider.TypedResultListener
import com.elvalio.itelmobiledialer.provider.UserIdToken
import com.elvalio.numberverification.constants.InfoSupplier
import com.silverdialer.app.R

/**
 * The SMS code screen: asks AuthRepository for a code, verifies the six digits typed in and ends
 * with 1 on success, 3 on cancel, or the result of the other methods screen.
 */
class AuthenticationSMSActivity : AppCompatActivity(), ResultListener, TypedResultListener {
    private val authRepository = AuthRepository()
    private lateinit var phoneNumber: String
    private lateinit var countryCode: String
    private lateinit var otpBoxes: List<EditText>
    private lateinit var statusText: TextView

    /**
     * Registered as a field because activity result launchers must be registered before the
     * activity starts.
     */
    private val choiceLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SmsResultCallback(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_sms)
        // A missing extra becomes the text "null", not a Kotlin null.
        phoneNumber = intent.getStringExtra("PHONE_NUMBER").toString()
        countryCode = intent.getStringExtra("COUNTRY_CODE").toString()
        statusText = findViewById<TextView>(R.id.sms_status_text)!!
        // Box order matters: each box gets the next box for its text watcher and the previous one
        // for key events, with null past either end.
        otpBoxes = listOf(R.id.otp_0, R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4, R.id.otp_5).map { findViewById<EditText>(it)!! }
        val codeWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                val code = otpBoxes.joinToString("") { it.text }
                // Any edit that ends with all six characters in place, such as deleting and
                // retyping the last digit, calls createUser again. "12345" has only five
                // characters and sends nothing.
                if (code.length == otpBoxes.size) authRepository.createUser(countryCode, phoneNumber, code, this@AuthenticationSMSActivity)
            }
        }
        otpBoxes.forEachIndexed { i, box ->
            box.addTextChangedListener(GenericTextWatcher(box, otpBoxes.getOrNull(i + 1)))
            box.addTextChangedListener(codeWatcher)
            box.setOnKeyListener(GenericKeyEvent(box, otpBoxes.getOrNull(i - 1)))
        }
        findViewById<View>(R.id.sms_cancel_button)!!.setOnClickListener(SmsCancelClickListener(this))
        val otherMethods = findViewById<View>(R.id.other_methods_button)!!
        if (InfoSupplier.hasInstantMessenger()) {
            otherMethods.setOnClickListener {
                choiceLauncher.launch(
                    Intent(this, ChoiceActivity::class.java)
                        .putExtra("PHONE_NUMBER", phoneNumber)
                        .putExtra("COUNTRY_CODE", countryCode), null
                )
            }
        } else {
            otherMethods.visibility = View.GONE
        }
        // Runs on every onCreate, so a recreated screen, for example after rotation, requests a
        // fresh code.
        authRepository.requestOtp(countryCode, phoneNumber, this)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back does not leave at once: it asks first, and only the stop button reaches
        // SmsCancelDialogListener.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.stop_verification))
            .setPositiveButton(R.string.stop, SmsCancelDialogListener(this))
            .setNegativeButton(R.string.cancel, null)
            .create().show()
    }

    override fun onComplete() {
        statusText.text = getString(R.string.otp_sent_to_sms, phoneNumber)
    }

    override fun onSuccess(result: AuthResult.Success<UserIdToken>) {
        setResult(1)
        finish()
    }

    /**
     * Both a failed code request and a failed createUser can arrive here, because the two
     * interfaces share this one onError.
     */
    override fun onError(error: AuthResult.Error) {
        otpBoxes.forEach { it.setBackgroundResource(R.drawable.red_box) }
        statusText.text = getString(R.string.error_sms)
        statusText.setTextColor(Color.RED)
    }
}
