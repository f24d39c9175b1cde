/*
 * Declares a BroadcastReceiver subclass whose onReceive override runs for each broadcast delivered
 * to it.
 */
package net.alrozo.spacebox.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        TODO("not implemented")
    }

}
