package usi.common;

/**
 * Calls a TimerCallback every period milliseconds on its own daemon thread,
 * from construction until stop(). Each tick is due one period after the
 * previous one started; a callback slower than the period delays the next
 * tick but never causes a burst of them.
 * <p>
 * State for subclasses: {@code period} and {@code nextDue} (in {@link #now()}
 * milliseconds) are guarded by this object's lock. A subclass restarts the
 * countdown by setting {@code nextDue = now() + period} while holding it.
 */
public class Timer {

    /** Time between ticks, in milliseconds. */
    protected final long period;

    /** When the next tick is due, in now() milliseconds; guarded by this. */
    protected long nextDue;

    /** False once stop() has been called; guarded by this. */
    protected boolean running = true;

    private final TimerCallback callback;

    public Timer(TimerCallback cb, long ms) {
        callback = cb;
        period = ms;
        nextDue = now() + ms;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Timer.this.run();
            }
        }, "usi.common.Timer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Ends the ticks. A tick already under way finishes; none starts after.
     * Safe from any thread, including from inside timerTick.
     */
    public synchronized void stop() {
        running = false;
        notifyAll();
    }

    /** Monotonic clock in milliseconds, the time base of nextDue. */
    protected static long now() {
        return System.nanoTime() / 1000000L;
    }

    private void run() {
        while (waitUntilDue()) {
            callback.timerTick(this);
        }
    }

    // Blocks until the next tick is due; false once stopped.
    private synchronized boolean waitUntilDue() {
        while (running) {
            long delay = nextDue - now();
            if (delay <= 0) {
                nextDue = now() + period;
                return true;
            }
            try {
                wait(delay);
            } catch (InterruptedException e) {
                running = false;
            }
        }
        return false;
    }
}
