package com.galtaren.broker.model;

import com.galtaren.persistence.EntityC;
import com.galtaren.provider.ProviderOrgFunction;

import java.sql.Time;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Persistent implementation for {@link StreamSchedule}: the day and the start and end times of a
 * provider org function's stream, each time applying only when enabled.
 */
public class StreamScheduleC extends EntityC implements StreamSchedule, Comparable<StreamSchedule> {

    /**
     * Held in a value holder so the persistence layer can load it lazily.
     */
    private ValueHolderInterface providerOrgFunction = new ValueHolder();

    /**
     * Stored as given with no range check; compareTo orders schedules by it directly.
     */
    private int day;

    private Time startTime;

    private Time endTime;

    private boolean startTimeEnabled;

    private boolean endTimeEnabled;

    public ProviderOrgFunction getProviderOrgFunction() {
        return (ProviderOrgFunction) providerOrgFunction.getValue();
    }

    public void setProviderOrgFunction(ProviderOrgFunction providerOrg) {
        this.providerOrgFunction.setValue(providerOrg);
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * The natural order that a provider org function's set of schedules keeps: by day, as TierC's.
     */
    public int compareTo(StreamSchedule anotherSchedule) {
        // Different days order by subtraction, e.g. day 2 against day 5 gives -3, so day 2 comes
        // first. Same-day schedules are told apart by hash code, so two of them can both stay in a
        // sorted set; 0 results only when the hash codes are equal.
        if (this.getDay() == anotherSchedule.getDay())
            return this.hashCode() - anotherSchedule.hashCode();
        else
            return this.getDay() - anotherSchedule.getDay();
    }

    public Time getStartTime() {
        return startTime;
    }

    public void setStartTime(Time startTime) {
        this.startTime = startTime;
    }

    public Time getEndTime() {
        return endTime;
    }

    public void setEndTime(Time endTime) {
        this.endTime = endTime;
    }

    public boolean isStartTimeEnabled() {
        return startTimeEnabled;
    }

    public void setStartTimeEnabled(boolean enabled) {
        this.startTimeEnabled = enabled;
    }

    public boolean isEndTimeEnabled() {
        return endTimeEnabled;
    }

    public void setEndTimeEnabled(boolean enabled) {
        this.endTimeEnabled = enabled;
    }
}
