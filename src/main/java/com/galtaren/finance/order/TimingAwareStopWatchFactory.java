package com.galtaren.finance.order;

import com.galtaren.log.LogFactory;

/**
 * Factory which creates the appropriate stop watch based on the environment.
 * 
 */
public final class TimingAwareStopWatchFactory {
	private static final DevNullStopWatch DEV_NULL_STOP_WATCH = new DevNullStopWatch();
	private final Class clazz;
	
	/**
	 * @param clazz - Used by the StopWatchC as a timer category
	 */
	public TimingAwareStopWatchFactory(final Class clazz) {
		this.clazz = clazz;
	}

	/**
	 * @return - Returns a DevNullStopWatch if timing is disabled.
	 * Otherwise, returns a StopWatch that is aware on the timing level.
	 */
    public TimingAwareStopWatch createStopWatch() {
        // Timing is checked on each call, so a change in the timing setting shows up in the next
        // watch created.
        if (LogFactory.isTimingEnabled(clazz))
            return new TimingAwareStopWatchImpl(LogFactory.getStopWatch(clazz));
        // A single shared instance is returned whenever timing is off, so no new watch is
        // allocated per call.
        return DEV_NULL_STOP_WATCH;
    }
}
