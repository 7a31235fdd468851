/*
 * Moves focus along the code-entry boxes as each one fills.
 */
package com.elvalio.numberverification.authentication

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.silverdialer.app.R

class GenericTextWatcher(private val currentView: View, private val nextView: View?) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    /**
     * Focus moves only when the box holds exactly one character and its id is otp_0 to otp_4. For
     * example, typing 7 into an empty otp_2 jumps to nextView, while a pasted 12 leaves focus in
     * place. nextView must be non-null for those five ids.
     */
    override fun afterTextChanged(editable: Editable) {
        val text = editable.toString()
        when (currentView.id) {
            R.id.otp_0 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_1 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_2 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_3 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_4 -> if (text.length == 1) nextView!!.requestFocus()
        }
    }
}
