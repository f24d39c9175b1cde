/*
 * Delivers Handler messages to a weakly held listener, so queued messages don't keep the listener
 * alive.
 */
package net.alrozo.spacebox.helper

import android.os.Handler
import android.os.Message
import java.lang.ref.WeakReference

class MessageUtils {
    class WeakMessageHandler(listener: MessageListener) : Handler() {
        private var listenerRef: WeakReference<MessageListener>?

        init {
            listenerRef = WeakReference(listener)
        }

        override fun handleMessage(msg: Message) {
            listenerRef?.let {
                // Once the listener has been collected, get() returns null and the message is
                // silently dropped.
                it.get()?.onMessage(msg)
            }
        }
    }

    interface MessageListener {
        fun onMessage(msg: Message)
    }
}
