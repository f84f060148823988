package com.galtaren.pipeline.metrics;

/**
 * A source of figures that the metrics manager writes to the metrics log on each tick.
 */
public interface Metrics {
    /**
     * Called on the timer thread; a thrown RuntimeException skips only this metric.
     */
    StringBuilder report();
}
