/*
 * Setting it makes a view clickable while its clicks change nothing.
 */
package com.elvalio.numberverification.authentication

import android.view.View

/** Does nothing: a placeholder listener. */
object PlaceholderClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
