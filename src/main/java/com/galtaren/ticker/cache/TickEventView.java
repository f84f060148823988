/*
 * Reads tick events by buffer key name or index.
 */
package com.galtaren.ticker.cache;

public interface TickEventView<T> {

    T getLatestEvent(String cp);

    T getLatestEvent(int cpIdx);

    T getEvent(int cpIdx, long id);

    T getNextEvent(TickEventReaderState readerState, int cpIdx);
}
