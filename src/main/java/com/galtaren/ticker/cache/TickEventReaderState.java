/*
 * Records one reader's name and its position in a TickEventBuffer. Callers read and set
 * readerCounter directly, so each reader needs its own instance.
 */
package com.galtaren.ticker.cache;

public class TickEventReaderState {

    public static final int INITIAL_VALUE = -1;
    private final String readerName;
    /**
     * -1 means the reader has read nothing yet.
     */
    public long readerCounter = INITIAL_VALUE;

    public TickEventReaderState(String readerName) {
        this.readerName = readerName;
    }

    @Override
    public String toString() {
        return "TickEventReaderState{" +
                "readerName='" + readerName + '\'' +
                ", readerCounter=" + readerCounter +
                '}';
    }

    public String getReaderName() {
        return readerName;
    }
}
