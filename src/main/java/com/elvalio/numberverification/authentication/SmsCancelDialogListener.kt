/*
 * Dialog button handler that sets result 3 on AuthenticationSMSActivity, closes the dialog, then
 * finishes the activity.
 */
package com.elvalio.numberverification.authentication

import android.content.DialogInterface

class SmsCancelDialogListener(private val targetActivity: AuthenticationSMSActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        targetActivity.setResult(3)
        dialog.dismiss()
        targetActivity.finish()
    }
}
