/*
 * Adapts a StopWatchC to the TimingAwareStopWatch interface by forwarding start and stopAndLog to
 * it.
 */
package com.galtaren.finance.order;

import com.galtaren.util.StopWatchC;

final class TimingAwareStopWatchImpl implements TimingAwareStopWatch {
	private final StopWatchC delegate;
	
    public TimingAwareStopWatchImpl(final StopWatchC delegate) {
        this.delegate = delegate;
    }
    /**
     * @see com.galtaren.finance.order.TimingAwareStopWatch#start(java.lang.String)
     */
    public TimingAwareStopWatch start(final String reasonCode) {
        delegate.start(reasonCode);
        // Returning this lets a caller start the watch on the same line that creates it and later
        // call stopAndLog on that reference.
        return this;
    }

    /**
     * @see com.galtaren.finance.order.TimingAwareStopWatch#stopAndLog()
     */
    public void stopAndLog() {
		delegate.stopAndLog();
	}
}
