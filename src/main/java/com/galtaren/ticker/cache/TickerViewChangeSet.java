/*
 * Holds one reader position per buffer key, each named after the given name and its key. A
 * consumer can record the id of the last event it handled for each key and resume reading from
 * there.
 */
package com.galtaren.ticker.cache;

import com.galtaren.ticker.TickEvent;
import com.galtaren.ticker.config.TickerConfig;

public class TickerViewChangeSet<T extends TickEvent> {

    public final TickEventReaderState[] cpReaderStates;

    public TickerViewChangeSet(String name, TickerConfig config) {
        int cpSize = config.getSupportedBufferKeys().size();
        cpReaderStates = new TickEventReaderState[cpSize];

        for (int i = 0; i < cpSize; i++) {
            cpReaderStates[i] = new TickEventReaderState(name + "-" + config.getBufferKey(i));
        }
    }

    /**
     * After this, a getNextEvent on that key's TickEventBuffer returns the event whose id is one
     * higher.
     */
    public void updateEventReaderState(T tradeTickEvent) {
        cpReaderStates[tradeTickEvent.getIndex()].readerCounter = tradeTickEvent.getId();
    }

    public TickEventReaderState getTradeTickerReaderState(int cpIdx) {
        return cpReaderStates[cpIdx];
    }
}
