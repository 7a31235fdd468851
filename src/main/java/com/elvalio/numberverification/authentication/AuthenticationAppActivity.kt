package com.elvalio.numberverification.authentication

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.elvalio.numberverification.appverification.controller.TelegramController
import com.elvalio.numberverification.appverification.controller.WhatsAppController
import com.elvalio.numberverification.config.MobileConfig
import com.elvalio.numberverification.config.MobileConfigController
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.databinding.ActivityAuthenticationAppBinding
import com.silverdialer.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AuthenticationAppActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAuthenticationAppBinding
    private lateinit var otpBoxes: Array<EditText>
    lateinit var phoneNumber: String
    private lateinit var appName: String
    var failedAttempts = DEFAULT_INT
    private lateinit var model: OTPViewModel
    private lateinit var executor: ExecutorService
    private var progressDialog: ProgressDialog? = null
    private var statusMessage: String = "NULL"
    private var timer: CountDownTimer? = null

    companion object {
        const val DEFAULT_INT = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        executor = Executors.newSingleThreadExecutor()
        binding = ActivityAuthenticationAppBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // timeRemaining lives in the ViewModel, so it outlives activity recreation.
        model = ViewModelProvider(this)[OTPViewModel::class.java]
        // A missing extra becomes the string "null", not a Kotlin null.
        phoneNumber = intent?.getStringExtra("PHONE_NUMBER").toString()
        binding.sendAgain.text = getString(R.string.send_again)
        // Closing this screen is the way to request a new code.
        binding.sendAgain.setOnClickListener {
            dismissProgressDialog()
            finish()
        }

        appName = intent?.getStringExtra("APP_NAME").toString()
        // Names must match exactly. Any other value keeps the default icon and shows "NULL" as the
        // status.
        if(appName == "WHATSAPP") {
            binding.appIcon.setImageResource(R.drawable.ic_whatsapp_icon)
            statusMessage = getString(R.string.otp_sent_to_whatsapp)
        }
        if(appName == "VIBER") {
            binding.appIcon.setImageResource(R.drawable.ic_viber_icon)
            statusMessage = getString(R.string.otp_sent_to_viber)
        }
        if(appName == "TELEGRAM") {
            binding.appIcon.setImageResource(R.drawable.ic_telegram_icon)
            statusMessage = getString(R.string.otp_sent_to_telegram)
        }
        binding.statusText.text = statusMessage

        otpBoxes = arrayOf(
            binding.otpApp0,
            binding.otpApp1,
            binding.otpApp2,
            binding.otpApp3,
            binding.otpApp4,
            binding.otpApp5
        )

        // Shows the starting time before the first tick.
        updateTimerDisplay()

        // Setup character count and auto focus
        for (i in 0 until otpBoxes.size - 1) {
            otpBoxes[i].addTextChangedListener(
                GenericTextWatcherCurrent(
                    otpBoxes[i],
                    otpBoxes[i + 1]
                )
            )
        }

        // Handling delete button
        binding.otpApp1.setOnKeyListener(
            GenericKeyEvent(
                binding.otpApp1,
                binding.otpApp0
            )
        )
        binding.otpApp2.setOnKeyListener(
            GenericKeyEvent(
                binding.otpApp2,
                binding.otpApp1
            )
        )
        binding.otpApp3.setOnKeyListener(
            GenericKeyEvent(
                binding.otpApp3,
                binding.otpApp2
            )
        )
        binding.otpApp4.setOnKeyListener(
            GenericKeyEvent(
                binding.otpApp4,
                binding.otpApp3
            )
        )
        binding.otpApp5.setOnKeyListener(
            GenericKeyEvent(
                binding.otpApp5,
                binding.otpApp4
            )
        )

        val view = binding.root
        var tickCount = 0
        // Ticks every 250 ms for at most ten minutes. The OTP boxes are polled four times a
        // second, while the visible countdown steps once a second.
        timer = object : CountDownTimer((60 * 10) * 1000L, 250) {

            override fun onTick(millisUntilFinished: Long) {

                // Three or more failures end the screen with result code 5.
                if (failedAttempts >= 3) {
                    setResult(5, Intent().putExtra("FAILURE", "Too many tries"))
                    finish()
                }
                tickCount++
                if (tickCount % (1000 / 250) == 0) {
                    model.timeRemaining--
                    updateTimerDisplay()

                    // timeRemaining keeps falling below zero, so this label is rewritten every
                    // second after time runs out.
                    if (model.timeRemaining <= 0) {
                        binding.timer.text = getString(R.string.times_up)
                        binding.timer.setTextColor(Color.RED)
                    }
                }

                val allOtpFilled =
                    otpBoxes.all { it.text.toString().isNotEmpty() }

                if (allOtpFilled) {
                    val otp = getEnteredOtp()
                    Toast.makeText(
                        view.context, "Checking OTP", Toast.LENGTH_SHORT
                    ).show()
                    // Clearing before verifying keeps the next tick, 250 ms later, from sending
                    // the same code again. The digits stay visible as hints.
                    clearOtpBoxes()
                    verifyOtpViaApp(otp)
                }

                // Revert color on first digit press
                if (otpBoxes.any { it.text.toString().isNotEmpty() }) {
                    resetBoxBackgrounds()
                }
            }

            /**
             * The full ten minutes passed without a result, so the screen ends with result code 4.
             */
            override fun onFinish() {
                setResult(4)
                finish()
            }

        }.start()
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    private fun clearOtpBoxes() {
        for (box in otpBoxes) {
            box.hint = box.text
            box.setText(null)
        }
        otpBoxes[0].requestFocus()
    }

    // Display progress dialog (initial creation)
    private fun showProgress(message: String) {
        // Only one dialog exists at a time. dismissProgressDialog nulls it, so the next call
        // builds a fresh one.
        if (progressDialog == null) {
            // Indeterminate and not cancelable, so the back button cannot close it.
            progressDialog = ProgressDialog.show(
                this,
                null,
                message,
                true,
                false
            )
        } else {
            // Update the message of the existing dialog
            progressDialog?.setMessage(message)
        }
    }

    private fun updateTimerDisplay() {
        // Kotlin's % keeps the sign of the dividend. For -5, secLeft is -5 and the text is first
        // "0:-5", then the sign flip and padding give "0:05". For 125 it reads "2:05".
        var secLeft = model.timeRemaining % 60
        val minLeft = model.timeRemaining / 60
        var timeLeft = "$minLeft:$secLeft"
        if (secLeft < 0) {
            secLeft *= -1
        }
        if (secLeft in 0..9) {
            timeLeft = "$minLeft:0$secLeft"
        }
        binding.timer.text = timeLeft
    }

    fun showErrorState() {
        otpBoxes.forEach { it.setBackgroundResource(R.drawable.red_box) }
        binding.statusText.text = resources.getString(R.string.error_app)
        binding.statusText.setTextColor(Color.RED)

        clearOtpBoxes()
    }

    /**
     * Digits join in box order 0 to 5.
     */
    private fun getEnteredOtp() = otpBoxes.fold("") { acc, view ->
        acc + view.text
    }

    private fun resetBoxBackgrounds() {
        otpBoxes.forEach { otpEditText ->
            otpEditText.setBackgroundResource(R.drawable.black_box)
        }
    }

    private fun verifyOtpViaApp(otp: String) {
        if (appName == "WHATSAPP") {
            showProgress("Verifying OTP")
            // The network call runs off the main thread. lifecycleScope cancels it when the
            // activity is destroyed.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // Drops the first character of the number. On an empty number substring
                    // throws, and the catch below closes the dialog and shows the error state.
                    val num = phoneNumber.substring(1, phoneNumber.length)

                    WhatsAppController.verifyOtp(
                        phoneNumber = num,
                        code = otp,
                        callback = WhatsAppVerifyCallback(this@AuthenticationAppActivity)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("WHATSAPP", e.stackTrace.toString())
                    runOnUiThread { dismissProgressDialog(); showErrorState() }
                }
            }
        } else if (appName == "TELEGRAM") {
            showProgress("Verifying OTP")
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val num = phoneNumber.substring(1, phoneNumber.length)

                    TelegramController.verifyOtp(
                        phoneNumber = num,
                        code = otp,
                        callback = TelegramVerifyCallback(this@AuthenticationAppActivity)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("TELEGRAM", e.stackTrace.toString())
                    runOnUiThread { dismissProgressDialog(); showErrorState() }
                }
            }
        }
    }

    private fun sendMobileConfigFromHere(config: MobileConfig) {
        lifecycleScope.launch {
            MobileConfigController.sendConfig(
                config,
                MobileConfigCallback(this@AuthenticationAppActivity, config)
            )
        }
    }

    // Dismiss progress dialog
    fun dismissProgressDialog() {
        progressDialog?.cancel()
        progressDialog = null
    }

    fun dismissAndFinish() {
        val num = phoneNumber.substring(1, phoneNumber.length)
        sendMobileConfigFromHere(MobileConfig(num, InfoSupplier.formatPair(num), appName))
        dismissProgressDialog()
        finish()
    }
}
