package com.galtaren.log;

import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import java.io.File;

/**
 * A time-based rolling policy that rolls the file over once every periodMultiple periods of its
 * date pattern (every 2 days, every 15 minutes...), not every period. The file name pattern may
 * give the date as a SimpleDateFormat pattern that starts with a quoted literal, as the rolling
 * appenders do ("app.log.'.'yyyy-MM-dd.gz"): it is turned into "app.log..%d{yyyy-MM-dd}.gz".
 */
public class TimeBasedRollingFilePolicy<E> extends TimeBasedRollingPolicy<E> {
    private int periodMultiple = 1;
    private int elapsedPeriods;

    public void setFileNamePattern(String pattern) {
        int quote = pattern.indexOf('\'');
        // Patterns already in logback's %d form, or with no quote, pass through unchanged.
        if (pattern.contains("%d") || quote < 0) {
            super.setFileNamePattern(pattern);
            return;
        }
        String suffix = pattern.endsWith(".gz") ? ".gz" : "";
        // Example: "app.log.'.'yyyy-MM-dd.gz" leaves date "'.'yyyy-MM-dd". The loop appends "."
        // and leaves "yyyy-MM-dd", so the result is "app.log..%d{yyyy-MM-dd}.gz".
        String date = pattern.substring(quote, pattern.length() - suffix.length());
        StringBuilder converted = new StringBuilder(pattern.substring(0, quote));
        // leading quoted literals stay text; the rest is the date
        while (date.startsWith("'")) {
            int end = date.indexOf('\'', 1);
            // With an unclosed quote, the rest, quote included, is used as the date.
            if (end < 0) {
                break;
            }
            converted.append(date, 1, end);
            date = date.substring(end + 1);
        }
        converted.append("%d{").append(date).append('}').append(suffix);
        super.setFileNamePattern(converted.toString());
    }

    public void setPeriodMultiple(int periodMultiple) {
        // Values below 1 become 1, which rolls every period.
        this.periodMultiple = Math.max(1, periodMultiple);
    }

    public boolean isTriggeringEvent(File activeFile, E event) {
        if (!super.isTriggeringEvent(activeFile, event)) {
            return false;
        }
        // Counts the periods the parent policy reports as elapsed. Example: with 3, the first two
        // are ignored, the third rolls and the count starts again.
        elapsedPeriods++;
        if (elapsedPeriods < periodMultiple) {
            return false;
        }
        elapsedPeriods = 0;
        return true;
    }
}
