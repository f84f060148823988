package com.galtaren.rule;

import com.galtaren.time.DateTimeFactory;

import java.sql.Time;

public class TimeConditionC extends MagnitudeConditionC implements TimeCondition {
    /**
     * Times are kept as epoch milliseconds; null means unset.
     */
    private Long time1, time2=null;

    public TimeConditionC() {
    }

    public Time getTime1() {
        if (time1 == null) return null;
        return new Time(time1.longValue());
    }
    /**
     * time must be non-null; a null argument throws NullPointerException.
     */
    public void setTime1(Time time) {
        time1 = new Long(time.getTime());
    }

    public Time getTime2() {
        if (time2 == null) return null;
        return new Time(time2.longValue());
    }

    public void setTime2(Time time) {
        time2 = new Long(time.getTime());
    }

    /**
     * Check if a property of the given object matches the criteria of this condition.
     * @param subject the JavaBean object to evaulate against
     */
    protected boolean isPropertyMatch(Object subject) {
        Time dp = (Time) getObjectProperty(subject);
        if (dp == null) return false;
        Time t1 = getTime1();
        if (t1 == null) {
            t1 = DateTimeFactory.newDateTime().getTime();
        }
        return compare(dp, t1, getTime2());
    }

    /**
     * Compare the time1 property of this and that.
     * @param condition
     * @return this.time1 compareTo that.time1
     */
    protected int conditionCompareTo(Object condition) {
        if (!(condition instanceof TimeCondition)) {
            return super.conditionCompareTo(condition);
        }
        Time a = getTime1();
        Time b = ((TimeCondition) condition).getTime1();
        if (a == null || b == null) {
            return a == b ? super.conditionCompareTo(condition) : (a == null ? -1 : 1);
        }
        return a.compareTo(b);
    }

}
