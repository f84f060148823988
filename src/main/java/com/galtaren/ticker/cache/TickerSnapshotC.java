/*
 * Immutable copy, taken at construction, of every ring in a SnapshotBasedTickEventCacheC. It
 * answers latest-event and history queries per key. It also lists which keys' latest events differ
 * from another snapshot, so a consumer can send only changes. Lookup by id and reading the next
 * event are not supported.
 */
package com.galtaren.ticker.cache;

import com.galtaren.ticker.TickEvent;
import com.galtaren.ticker.config.TickerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable snapshot of a view at a point in time.  It is not designed to support rewinding and getNextEvent is not implemented in this snapshot.
 */
public class TickerSnapshotC<T extends TickEvent> implements TickerSnapshot<T> {

    /**
     * Holds one EventSanpshotElement per key, at the same index as in the source cache.
     */
    private final Object[] cache;
    private final TickerConfig config;

    /**
     * Locks each ring in turn rather than all at once, so an update made during construction can
     * show in later keys but not earlier ones.
     */
    public TickerSnapshotC(SnapshotBasedTickEventCacheC<T> view, TickerConfig config) {
        this.config = config;
        cache = new Object[view.cache.length];
        int i = 0;
        for (Object ref : view.cache) {
            SnapshotBasedTickEventCacheC.EventCacheElement cacheElement = (SnapshotBasedTickEventCacheC.EventCacheElement) ref;
            cache[i++] = cacheElement.getSnapshot();
        }
    }

    public T getLatestEvent(String cp) {
        return getLatestEvent(config.getBufferKeyIndex(cp));
    }

    @Override
    public T getLatestEvent(int cpIdx) {
        SnapshotBasedTickEventCacheC<T>.EventSanpshotElement cacheElement = (SnapshotBasedTickEventCacheC<T>.EventSanpshotElement) cache[cpIdx];
        return cacheElement.getLatestEvent();
    }

    @Override
    public T getEvent(int cpIdx, long id) {
        throw new UnsupportedOperationException();
    }

    public List<T> getEvent(String cp) {
        return getEvent(config.getBufferKeyIndex(cp));
    }

    /**
     * Returns the key's whole retained history, oldest first.
     */
    public List<T> getEvent(int cpIdx) {
        SnapshotBasedTickEventCacheC<T>.EventSanpshotElement cacheElement = (SnapshotBasedTickEventCacheC<T>.EventSanpshotElement) cache[cpIdx];
        return cacheElement.getEventsAsOrderedList();
    }

    @Override
    public T getNextEvent(TickEventReaderState readerState, int cpIdx) {
        throw new UnsupportedOperationException();
    }

    /**
     * Without a base snapshot, returns every key's latest event. Otherwise it adds a key only when
     * its latest event is non-null and not equal to the base's latest for the same index; if the
     * base held A and this one holds B, B is included.
     */
    @Override
    public List<T> latestEventDiff(TickerSnapshot<T> snapshot) {
        if (snapshot == null) {
            return latestCacheAsList();
        }
        List<T> diff = new ArrayList<>(cache.length);
        for (int i = 0; i < cache.length; i++) {
            SnapshotBasedTickEventCacheC<T>.EventSanpshotElement cacheElement = (SnapshotBasedTickEventCacheC<T>.EventSanpshotElement) cache[i];
            if (cacheElement != null && cacheElement.getLatestEvent() != null && !cacheElement.getLatestEvent().equals(snapshot.getLatestEvent(i))) {
                diff.add(cacheElement.getLatestEvent());
            }
        }
        return diff;
    }

    /**
     * Keys with no event yet are left out.
     */
    private List<T> latestCacheAsList() {
        List<T> result = new ArrayList<>(cache.length);
        for (Object aCache : cache) {
            SnapshotBasedTickEventCacheC<T>.EventSanpshotElement cacheElement = (SnapshotBasedTickEventCacheC<T>.EventSanpshotElement) aCache;
            if (cacheElement.getLatestEvent() != null) {
                result.add(cacheElement.getLatestEvent());
            }
        }
        return result;
    }

    /**
     * Same comparison as latestEventDiff, limited to the given key indexes and in their order; a
     * null array means every key.
     */
    @Override
    public List<T> latestEventDiff(TickerSnapshot<T> snapshot, int[] cpIdx) {
        if (cpIdx == null) {
            return latestEventDiff(snapshot);
        }
        // With no base snapshot, every requested key with a latest event is returned.
        List<T> diff = new ArrayList<>(cpIdx.length);
        for (int i : cpIdx) {
            SnapshotBasedTickEventCacheC<T>.EventSanpshotElement cacheElement = (SnapshotBasedTickEventCacheC<T>.EventSanpshotElement) cache[i];
            if (cache[i] != null && cacheElement.getLatestEvent() != null && (snapshot == null || !cacheElement.getLatestEvent().equals(snapshot.getLatestEvent(i)))) {
                diff.add(cacheElement.getLatestEvent());
            }
        }
        return diff;
    }
}
