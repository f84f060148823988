package com.galtaren.finance.order;

/**
 * Stop watch that measures and logs nothing.
 */
final class DevNullStopWatch implements TimingAwareStopWatch
{

    /**
     * Returns itself so callers can chain start and stopAndLog without a null check.
     */
    public TimingAwareStopWatch start(String message) {
        return this;
    }

    public void stopAndLog() { }
}
