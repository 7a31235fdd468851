package com.elvalio.numberverification.authentication

import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.silverdialer.app.R

/**
 * Moves focus to previousView when backspace is pressed in an empty box. Every box except otp_0
 * needs a non-null previousView.
 */
class GenericKeyEvent(private val currentView: EditText, private val previousView: EditText?) :
    View.OnKeyListener {


    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        Log.d("SMS_AUTH_UI", "onKey $keyCode \nEvent $event  ")

        // Only key-down is handled, so each backspace acts once, and event must be non-null.
        return if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL
            && currentView.id != R.id.otp_0
        ) {
            // An empty box consumes the key and clears previousView. A non-empty one returns false
            // so the EditText deletes its own character.
            if (currentView.text.isEmpty()) {
                previousView!!.setText(null)
                previousView.requestFocus()
                true
            } else false
        } else false
    }
}
