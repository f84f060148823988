package com.galtaren.log;

import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import java.io.File;

/**
 * A time-based rolling policy that rolls the file over once every periodMultiple periods of its
 * date pattern (every 2 days, every 15 minutes...), not every period.
 */
public class TimeBasedRollingFilePolicy<E> extends TimeBasedRollingPolicy<E> {
    private int periodMultiple = 1;
    private int elapsedPeriods;

    public void setPeriodMultiple(int periodMultiple) {
        this.periodMultiple = Math.max(1, periodMultiple);
    }

    public boolean isTriggeringEvent(File activeFile, E event) {
        if (!super.isTriggeringEvent(activeFile, event)) {
            return false;
        }
        elapsedPeriods++;
        if (elapsedPeriods < periodMultiple) {
            return false;
        }
        elapsedPeriods = 0;
        return true;
    }
}
