/*
 * Magnitude condition whose two bounds, time1 and time2, are SQL times.
 */
package com.galtaren.rule;

import java.sql.Time;

public interface TimeCondition extends MagnitudeCondition {
    public Time getTime1();

    public void setTime1(Time time1);

    public Time getTime2();

    public void setTime2(Time time2);
}
