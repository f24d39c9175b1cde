/*
 * A dialog button handler that only dismisses the dialog it belongs to.
 */
package net.alrozo.spacebox.activity

import android.content.DialogInterface

internal object DismissListener : DialogInterface.OnClickListener{
    override fun onClick(dailog: DialogInterface, which: Int) {
        dailog.dismiss()
    }
}
