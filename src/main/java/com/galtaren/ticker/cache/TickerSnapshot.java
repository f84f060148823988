package com.galtaren.ticker.cache;

import java.util.List;

/**
 * Immutable snapshot of a view at a point in time.
 */
public interface TickerSnapshot<T> extends TickEventView<T> {

    /**
     * Newest events that differ from those in the given snapshot.
     */
    List<T> latestEventDiff(TickerSnapshot<T> snapshot);

    /**
     * Same diff, limited to the given key indexes.
     */
    List<T> latestEventDiff(TickerSnapshot<T> snapshot, int[] cpIdx);
}
