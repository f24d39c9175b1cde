package net.alrozo.spacebox.helper

import android.app.Activity

object ActivityHelper {

    /**
     * Dials customer service, within its hours; see AppChannel.callService.
     */
    fun contactService(activity: Activity) = AppChannel.callService(activity)
}
