package usi.common;

/**
 * Receives the ticks of a Timer (or a WatchDog).
 */
public interface TimerCallback {

    void timerTick(Timer timer);
}
