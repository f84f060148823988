package com.galtaren.finance.order;

/**
 * A stop watch that measures and logs timings.
 * 
 */
public interface TimingAwareStopWatch {
    /**
     * Start the stop watch with some reason code.
     * @param reasonCode - Used for Logging later.
     * @return - returns itself.
     */
    TimingAwareStopWatch start(String reasonCode);

    /**
     * Stops the stop watch and logs the measurements.
     */
    void stopAndLog();
}
