// Stand-in for androidx.appcompat.app.AlertDialog: its builder hands on to the platform's.
package androidx.appcompat.app

import android.content.Context
import android.content.DialogInterface

class AlertDialog private constructor() {
    class Builder(context: Context) {
        private val builder = android.app.AlertDialog.Builder(context)

        fun setMessage(message: CharSequence?): Builder = apply { builder.setMessage(message) }

        fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): Builder =
            apply { builder.setPositiveButton(textId, listener) }

        fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?): Builder =
            apply { builder.setNegativeButton(textId, listener) }

        /**
         * Returns the platform dialog, while the library's builder creates an androidx.appcompat
         * AlertDialog.
         */
        fun create(): android.app.AlertDialog = builder.create()
    }
}
