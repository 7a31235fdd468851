/*
 * One shared, stateless instance. ACTION_DIAL opens the dialer with no number and needs no call
 * permission.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.view.View

/** Opens the phone's dialer. */
object CallButtonListener : View.OnClickListener {
    override fun onClick(v: View) {
        v.context.startActivity(Intent(Intent.ACTION_DIAL))
    }
}
