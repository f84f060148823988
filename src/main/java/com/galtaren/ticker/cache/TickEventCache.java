package com.galtaren.ticker.cache;

/**
 * Cache of tick events that is updated as new events arrive.
 */
public interface TickEventCache<T> extends TickEventView<T> {

    /**
     * Adds an event to the cache of its key.
     */
    void updateEvent(T tickEvent);

    /**
     * Releases resources; both implementations here do nothing.
     */
    void cleanUp();

}
