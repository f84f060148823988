package com.galtaren.ticker.cache;

import com.galtaren.ticker.TickEvent;
import com.galtaren.ticker.config.TickerConfig;

import java.util.List;

/**
 * Cache architecture as a collection of buffers per bufferKey
 * TickEventReaderState is not thread safe if more than one reader is accessing the buffers.
 * In this case there has to be one readerstate per reader per buffer
 */
public class BufferBasedTickEventCacheC<T extends TickEvent> implements TickEventCache<T> {

    private final TickerConfig config;
    private final Object[] cache;

    /**
     * One buffer per supported key, in the same order as the config list, so a key's position is
     * its index into cache.
     */
    public BufferBasedTickEventCacheC(TickerConfig config) {
        this.config = config;
        List<String> supportedCurrencyPairs = config.getSupportedBufferKeys();
        cache = new Object[supportedCurrencyPairs.size()];
        for (int i = 0; i < supportedCurrencyPairs.size(); i++) {
            cache[i] = new TickEventBuffer<T>(config, "TTEB-" + supportedCurrencyPairs.get(i));
        }
    }

    /**
     * The event's index picks its buffer; it must lie within the supported key range. Writes to
     * one buffer must come from a single thread.
     */
    public void updateEvent(T tradeTickEvent) {
        ((TickEventBuffer<T>) cache[tradeTickEvent.getIndex()]).addEvent(tradeTickEvent);
    }

    public void cleanUp() {
        for (Object buffer : cache) {
            ((TickEventBuffer) buffer).cleanUp();
        }
    }

    @Override
    public T getNextEvent(TickEventReaderState readerState, int cpIdx) {
        return ((TickEventBuffer<T>) cache[cpIdx]).getNextEvent(readerState);
    }

    @Override
    public T getEvent(int cpIdx, long id) {
        return ((TickEventBuffer<T>) cache[cpIdx]).getEvent(id);
    }

    /**
     * Looks up the key's index in the config and reads the newest event of that buffer.
     */
    public T getLatestEvent(String cp) {
        return getLatestEvent(config.getBufferKeyIndex(cp));
    }

    public T getLatestEvent(int cpIdx) {
        return ((TickEventBuffer<T>) cache[cpIdx]).getLatestEvent();
    }
}
