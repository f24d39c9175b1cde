/*
 * Dialog button listener that only dismisses; DepositActivity uses it for the unchecked-agreement
 * prompt.
 */
package net.alrozo.spacebox.activity

import android.content.DialogInterface

internal object AgreementRequiredDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
