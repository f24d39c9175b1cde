/*
 * Click listener shared through one companion instance; its onClick does nothing.
 */
package net.alrozo.spacebox.activity

import android.view.View

class PickDateClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }

    companion object {
        val instance = PickDateClickListener()
    }
}
