/*
 * Matches a date-valued property of a subject against one or two date bounds, using the operator
 * logic inherited from MagnitudeConditionC, and orders date conditions by their first bound. The
 * time zone is stored as an ID and the TimeZone object is rebuilt on demand. The zone matters only
 * when the first bound is unset and a fallback date has to be created.
 */
package com.galtaren.rule;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.TimeZone;

public class DateConditionC extends MagnitudeConditionC implements DateCondition
{
     private IdcDate date1;
     private IdcDate date2 = null;

    /**
     * This field is transient, so only timeZoneID survives serialization; getTimeZone rebuilds
     * this cache from the ID whenever it is null.
     */
    private transient TimeZone tz;

    private String timeZoneID;

    /**
     *  Returns the TimeZone
     */
    public TimeZone getTimeZone()
    {
        if(tz == null && timeZoneID != null)
        {
            // An unrecognised ID makes TimeZone.getTimeZone return GMT, not null.
            tz = TimeZone.getTimeZone(timeZoneID);
        }

        return tz;
    }

    /**
     *  Set the TimeZone
     */
    public void setTimeZone(TimeZone tz)
    {
        this.tz = tz;
        // A null argument throws NullPointerException here, after the cached zone has already been
        // replaced.
        timeZoneID = tz.getID();
    }

    /**
     *  Returns the ID of the TimeZone
     */
    public String getTimeZoneID()
    {
        return timeZoneID;
    }

    /**
     *  Set the ID of the TimeZone
     */
    public void setTimeZoneID(String id)
    {
        timeZoneID = id;
        // Clearing the cache makes the next getTimeZone call build the zone from the new ID.
        tz = null;
    }

    public IdcDate getDate1()
    {
        return date1;
    }

    public void setDate1(IdcDate date)
    {
        date1 = date;
    }

    public IdcDate getDate2()
    {
        return date2;
    }

    public void setDate2(IdcDate date)
    {
        date2 = date;
    }

    protected boolean isPropertyMatch(Object subject)
    {
        try
        {
            IdcDate dp = (IdcDate) getObjectProperty(subject);

            if (dp == null)
                return false;
            else
            {
                IdcDate d1 = getDate1();

                // An unset first bound becomes a new date from DateTimeFactory, created in the
                // configured zone when one is set, so op1 still has something to compare against.
                if (d1 == null)
                {
                    if(getTimeZone() == null)
                        d1 = DateTimeFactory.newDate();
                    else
                        d1 = DateTimeFactory.newDate(getTimeZone());
                }

                return compare(dp, d1, getDate2());
            }
        }
        catch (Exception e)
        {
            // Any failure, including a property that is not an IdcDate and so fails the cast, is
            // logged at debug level and counts as no match.
            if (log.isDebugEnabled())
                log.debug("DateConditionC: error during match of " + subject, e);
            return false;
        }
    }

    public int conditionCompareTo(Object condition)
    {
        if (!(condition instanceof DateCondition))
        {
            return super.conditionCompareTo(condition);
        }

        // Orders only by the first date; an unset one (today) sorts first.
        IdcDate a = getDate1();
        IdcDate b = ( (DateCondition) condition).getDate1();
        if (a == null || b == null)
            return a == b ? super.conditionCompareTo(condition) : (a == null ? -1 : 1);
        return a.compareTo(b);
    }
}
