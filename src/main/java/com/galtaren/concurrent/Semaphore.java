package com.galtaren.concurrent;

/**
 * A counting semaphore: the JDK's, under the name that the platform's callers use.
 */
public class Semaphore extends java.util.concurrent.Semaphore {
    private static final long serialVersionUID = 1L;

    /**
     * Starts with the given number of permits; the count may be negative.
     */
    public Semaphore(int permits) {
        super(permits);
    }
}
