/*
 * Callbacks for a countdown: seconds and milliseconds left on each tick, then finish.
 */
package net.alrozo.spacebox.helper;

/**
 * 倒计时回调
 */
public interface CountdownListener {

    void onTick(int seconds, long millis);

    void onFinish();
}
