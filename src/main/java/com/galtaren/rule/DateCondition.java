package com.galtaren.rule;

import com.galtaren.time.IdcDate;

import java.util.TimeZone;

/**
 * Date comparison whose missing first bound defaults to today, taken in the condition's time zone
 * when one is set.
 */
public interface DateCondition extends MagnitudeCondition
{
    TimeZone getTimeZone();

    void setTimeZone(TimeZone tz);

    /**
     *  Returns the ID of the TimeZone
     */
    String getTimeZoneID();

    /**
     *  Set the ID of the TimeZone
     */
    void setTimeZoneID(String id);


    IdcDate getDate1();

    void setDate1(IdcDate ob1);

    IdcDate getDate2();

    void setDate2(IdcDate ob2);
}
