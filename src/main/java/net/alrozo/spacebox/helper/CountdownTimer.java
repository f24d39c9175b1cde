/*
 * Counts down in milliseconds by posting handler messages to itself. Each onMessage reports a tick
 * and reschedules one interval later.
 */
package net.alrozo.spacebox.helper;

import android.os.Message;

/**
 * 倒计时
 */
public class CountdownTimer implements MessageUtils.MessageListener {

    private CountdownListener listener;
    private MessageUtils.WeakMessageHandler handler;
    private long remaining;
    private long interval = 1000;

    public CountdownTimer(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // At 1 or less, a fresh run starts at 60 * 1000 = 60000. Otherwise a stop followed by
        // start resumes.
        if (remaining <= 1)
            remaining = 60 * interval;
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = new MessageUtils.WeakMessageHandler(this);
        handler.sendEmptyMessage(0);
    }

    public void stop() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMessage(Message msg) {
        // A run from 60000 reports 60, 59 and so on down to 1, then calls onFinish without
        // rescheduling.
        if (remaining >= 1) {
            listener.onTick((int) (remaining / interval), remaining);
            handler.sendEmptyMessageDelayed(0, interval);
            remaining -= interval;
        } else {
            listener.onFinish();
        }
    }

}
