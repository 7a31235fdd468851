/*
 * On click, ends AuthenticationSMSActivity with result code 3, which its caller receives as the
 * result.
 */
package com.elvalio.numberverification.authentication

import android.view.View

class SmsCancelClickListener(private val targetActivity: AuthenticationSMSActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        targetActivity.setResult(3)
        targetActivity.finish()
    }
}
