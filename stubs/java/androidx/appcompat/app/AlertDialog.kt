// Stand-in for androidx.appcompat.app.AlertDialog: its builder hands on to the platform's
// (g message, k positive button, h negative button, a create).
package androidx.appcompat.app

import android.content.Context
import android.content.DialogInterface

class AlertDialog private constructor() {
    class Builder(context: Context) {
        private val builder = android.app.AlertDialog.Builder(context)

        fun g(message: CharSequence?): Builder = apply { builder.setMessage(message) }

        fun k(textId: Int, listener: DialogInterface.OnClickListener?): Builder =
            apply { builder.setPositiveButton(textId, listener) }

        fun h(textId: Int, listener: DialogInterface.OnClickListener?): Builder =
            apply { builder.setNegativeButton(textId, listener) }

        fun a(): android.app.AlertDialog = builder.create()
    }
}
