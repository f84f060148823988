/*
 * Matches an IdcDateTime property of the subject against up to two date-time bounds with
 * MagnitudeConditionC.compare. A newly created date-time stands in when the first bound is unset.
 * Conditions of this kind are ordered by their first bound.
 */
package com.galtaren.rule;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

public class DateTimeConditionC extends MagnitudeConditionC implements DateTimeCondition
{
    private IdcDateTime dateTime1;
    private IdcDateTime dateTime2 = null;

    public IdcDateTime getDateTime1()
    {
        return dateTime1;
    }

    public void setDateTime1(IdcDateTime date)
    {
        dateTime1 = date;
    }

    public IdcDateTime getDateTime2()
    {
        return dateTime2;
    }

    public void setDateTime2(IdcDateTime date)
    {
        dateTime2 = date;
    }

    protected boolean isPropertyMatch(Object subject)
    {
        // There is no exception handling here, so a property of another type throws
        // ClassCastException to the caller; DateConditionC turns the same case into a non-match.
        IdcDateTime dp = (IdcDateTime) getObjectProperty(subject);

        if (dp == null)
            return false;
        else
        {
            IdcDateTime dt1 = getDateTime1();

            if (dt1 == null)
                dt1 = DateTimeFactory.newDateTime();

            return compare(dp, dt1, getDateTime2());
        }
    }

    public int conditionCompareTo(Object condition)
    {
        if (!(condition instanceof DateTimeCondition))
        {
            return super.conditionCompareTo(condition);
        }

        // Orders only by the first date-time; an unset one (now) sorts first.
        IdcDateTime a = getDateTime1();
        IdcDateTime b = ( (DateTimeCondition) condition).getDateTime1();
        // Example: with a unset and b set the result is -1; with both unset the superclass
        // decides.
        if (a == null || b == null)
            return a == b ? super.conditionCompareTo(condition) : (a == null ? -1 : 1);
        return a.compareTo(b);
    }
}
