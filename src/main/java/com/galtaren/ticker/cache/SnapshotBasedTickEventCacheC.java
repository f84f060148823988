/*
 * Keeps a fixed-size ring of recent events for each buffer key and serves all reads from an
 * immutable snapshot of those rings. Writers call updateEvent, which locks one ring, stores the
 * event and marks the cache dirty. Readers only see new events after publishSnapshot has copied
 * every ring into a new TickerSnapshotC. Every read here goes to that published snapshot, so it
 * can lag behind the latest update until the next publish.
 */
package com.galtaren.ticker.cache;

import com.galtaren.ticker.TickEvent;
import com.galtaren.ticker.config.TickerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Cache architecture as a collection of fixed size rotating buffers per bufferKey
 * EventCacheElement is a thread safe element of the cache that holds the event history for one bufferKey
 */
public class SnapshotBasedTickEventCacheC<T extends TickEvent> implements TickEventCache<T> {

    /**
     * Holds one EventCacheElement per buffer key, in the config's key order; TickerSnapshotC reads
     * this array directly to copy each element.
     */
    final Object[] cache;
    /**
     * Set by each update and cleared by publishSnapshot, so a new snapshot is built only when
     * something has changed.
     */
    private final AtomicBoolean isDirty = new AtomicBoolean();
    private final TickerConfig config;
    /**
     * Starts as a snapshot of the empty cache and is replaced by publishSnapshot after an update;
     * every read method here dereferences it.
     */
    private volatile TickerSnapshot<T> latestSnapshot;

    /**
     * Builds the rings first and the initial snapshot last, because TickerSnapshotC calls
     * getSnapshot on every entry of cache and needs them all to exist.
     */
    public SnapshotBasedTickEventCacheC(TickerConfig config) {
        this.config = config;
        List<String> supportedCurrencyPairs = config.getSupportedBufferKeys();
        cache = new Object[supportedCurrencyPairs.size()];
        for (int i = 0; i < supportedCurrencyPairs.size(); i++) {
            cache[i] = new EventCacheElement(config);
        }
        latestSnapshot = new TickerSnapshotC<>(this, config);

    }

    /**
     * The event's getIndex selects its key's ring, so it must lie between 0 and the number of
     * supported keys minus one.
     */
    public void updateEvent(T tradeTickEvent) {
        isDirty.set(true);
        ((EventCacheElement) cache[tradeTickEvent.getIndex()]).addTickEvent(tradeTickEvent);
    }

    public void cleanUp() {

    }

    /**
     * latestSnapshot is always a TickerSnapshotC here, and its getNextEvent throws
     * UnsupportedOperationException.
     */
    @Override
    public T getNextEvent(TickEventReaderState readerState, int cpIdx) {
        return latestSnapshot.getNextEvent(readerState, cpIdx);
    }

    /**
     * getAndSet clears the flag atomically, so of two concurrent callers only one builds a new
     * snapshot; with no updates since the last publish, it returns the same instance.
     */
    public TickerSnapshot<T> publishSnapshot() {
        if (isDirty.getAndSet(false)) {
            latestSnapshot = new TickerSnapshotC<>(this, config);
        }
        return latestSnapshot;
    }

    /**
     * Publishes nothing, so updates made since the last publishSnapshot do not show here.
     */
    public TickerSnapshot<T> getLatestEventSnapshot() {
        return latestSnapshot;
    }

    public T getLatestEvent(String cp) {
        return latestSnapshot.getLatestEvent(cp);
    }

    public T getLatestEvent(int cpIdx) {
        return latestSnapshot.getLatestEvent(cpIdx);
    }

    @Override
    public T getEvent(int cpIdx, long id) {
        return latestSnapshot.getEvent(cpIdx, id);
    }

    /**
     * Frozen copy of one ring plus the index of its newest slot; counter -1 means nothing was ever
     * written.
     */
    class EventSanpshotElement {

        private final Object[] tradeEvents;
        private final int counter;
        /**
         * Built on first request and then reused, which is possible because the copied array never
         * changes.
         */
        private List<T> tradeEventsList;

        public EventSanpshotElement(Object[] tradeEvents, int counter) {
            this.tradeEvents = tradeEvents;
            this.counter = counter;
        }

        public T getLatestEvent() {
            T result = null;
            if (counter != -1) {
                result = (T) tradeEvents[counter];
            }
            return result;
        }

        /**
         * Lists events oldest first, skipping empty slots of a ring that has not yet wrapped.
         */
        public List<T> getEventsAsOrderedList() {
            if (tradeEventsList == null) {
                tradeEventsList = new ArrayList<>(tradeEvents.length);
                if (counter != -1) {
                    // walk the ring from the oldest slot to the newest one
                    int i;
                    // Starts just after the newest slot and stops on reaching it; with size 4 and
                    // counter 1 it visits slots 2, 3 and 0.
                    for (i = (counter + 1) % tradeEvents.length; i != counter; i++, i %= tradeEvents.length) {
                        if (tradeEvents[i] != null) {
                            tradeEventsList.add((T) tradeEvents[i]);
                        }
                    }
                    // The loop exits with i equal to counter, so the newest slot is added last
                    // here.
                    if (tradeEvents[i] != null) {
                        tradeEventsList.add((T) tradeEvents[i]);
                    }
                }
            }
            return tradeEventsList;
        }
    }

    /**
     * Mutable ring for one key; the lock keeps each write and each copy from seeing the other half
     * done.
     */
    class EventCacheElement {

        private final Object[] tradeEvents;
        private final Lock elementLock = new ReentrantLock();
        private final int size;
        /**
         * Starts at -1 so the first add lands in slot 0; with size 3 it then goes 0, 1, 2, 0,
         * overwriting the oldest.
         */
        private int counter = -1;

        public EventCacheElement(TickerConfig config) {
            size = config.getMaxEventsStoredPerBuffer();
            tradeEvents = new Object[size];
        }

        public void addTickEvent(T event) {
            elementLock.lock();
            try {
                counter++;
                // A size of zero from the config would make this throw ArithmeticException.
                counter = counter % size;
                tradeEvents[counter] = event;
            } finally {
                elementLock.unlock();
            }
        }

        /**
         * Copies the whole array and the counter under the same lock, so the copy's newest slot
         * matches its contents.
         */
        public EventSanpshotElement getSnapshot() {
            EventSanpshotElement result;
            elementLock.lock();
            try {
                Object[] copy = new Object[size];
                System.arraycopy(tradeEvents, 0, copy, 0, size);
                result = new EventSanpshotElement(copy, counter);
            } finally {
                elementLock.unlock();
            }

            return result;
        }
    }

}
