package com.galtaren.util;

import com.galtaren.log.LogFactory;

/**
 * Measures the time from its start to {@link #stopAndLog()} and writes it, with its message, to
 * the timing log of the class that it measures.
 */
public class StopWatchC {

    private final Class measured;
    private String message;
    private long startTime;

    /**
     * Timing starts at construction, so start() is needed only to measure again.
     */
    public StopWatchC(Class measured, String message) {
        this.measured = measured;
        this.message = message;
        start();
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Starts timing again, for the given message.
     */
    public void start(String message) {
        this.message = message;
        start();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void stopAndLog() {
        // Nothing is reset here, so a second call logs the time since the same start.
        LogFactory.getTimingLog(measured).info(message + ": " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
