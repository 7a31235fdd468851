/*
 * Starts an ACTION_VIEW intent from AuthenticationAppActivity whenever the view this listener is
 * set on is clicked.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.net.Uri
import android.view.View

class OpenUrlClickListener(private val targetActivity: AuthenticationAppActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        targetActivity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(null)
            )
        )
    }
}
