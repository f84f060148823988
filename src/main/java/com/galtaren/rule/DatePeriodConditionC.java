/*
 * Compares a DatePeriod property of the subject with up to two DatePeriod bounds through
 * MagnitudeConditionC.compare. Conditions of this kind are ordered by their first bound.
 */
package com.galtaren.rule;

import com.galtaren.time.DatePeriod;

public class DatePeriodConditionC extends MagnitudeConditionC implements DatePeriodCondition
{
     private DatePeriod datePeriod1;
     private DatePeriod datePeriod2 = null;

    public DatePeriod getDatePeriod1()
    {
        return datePeriod1;
    }

    public void setDatePeriod1(DatePeriod datePeriod)
    {
        datePeriod1 = datePeriod;
    }

    public DatePeriod getDatePeriod2()
    {
        return datePeriod2;
    }

    public void setDatePeriod2(DatePeriod datePeriod)
    {
         datePeriod2 = datePeriod;
    }

    protected boolean isPropertyMatch(Object subject)
    {
        DatePeriod dp = (DatePeriod) getObjectProperty(subject);

        if (dp == null)
            return false;
        else
        {
            // The bounds are passed as stored; an unset first bound is not replaced by any
            // default.
            return compare(dp, getDatePeriod1(), getDatePeriod2());
        }
    }


    public int conditionCompareTo(Object condition)
    {
        if (!(condition instanceof DatePeriodCondition))
        {
            return super.conditionCompareTo(condition);
        }

        // Only the first bounds decide the order; the second bounds, the operators and the method
        // play no part.
        return getDatePeriod1().compareTo( ( (DatePeriodCondition) condition).getDatePeriod1());
    }
}
