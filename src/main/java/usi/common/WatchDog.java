package usi.common;

/**
 * A Timer that ticks once its time has passed without a pet(); rMan stops it
 * from its timerTick.
 */
public class WatchDog extends Timer {

    public WatchDog(TimerCallback cb, long ms) {
        super(cb, ms);
    }

    /**
     * Starts the countdown again.
     */
    public synchronized void pet() {
        nextDue = now() + period;
        notifyAll();
    }
}
