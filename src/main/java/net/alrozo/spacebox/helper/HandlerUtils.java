package net.alrozo.spacebox.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtils {

    public interface MessageListener {
        void onMessage(Message msg);
    }

    /**
     * Main-thread handler that holds its listener weakly, so pending messages don't keep the
     * listener alive; messages arriving after it is collected are dropped.
     */
    public static class WeakMessageHandler extends Handler {

        private final WeakReference<MessageListener> listener;

        public WeakMessageHandler(MessageListener listener) {
            super(Looper.getMainLooper());
            this.listener = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageListener messageListener = listener.get();
            if (messageListener != null) {
                messageListener.onMessage(msg);
            }
        }
    }
}
