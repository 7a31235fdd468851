/*
 * Advances focus through the otp_app_ boxes the same way GenericTextWatcher does for the otp_
 * boxes.
 */
package com.elvalio.numberverification.authentication

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.silverdialer.app.R

/**
 * Watching the Text Field to See when a user is typing in the field
 **/
class GenericTextWatcherCurrent(private val currentView: View, private val nextView: View?) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    /**
     * Only ids otp_app_0 to otp_app_4 move focus, and only at a length of exactly one. A box with
     * any other id never touches nextView, so a last box with no next target may pass null.
     */
    override fun afterTextChanged(editable: Editable) {
        val text = editable.toString()
        when (currentView.id) {
            R.id.otp_app_0 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_app_1 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_app_2 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_app_3 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_app_4 -> if (text.length == 1) nextView!!.requestFocus()
        }
    }
}
