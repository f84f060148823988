/*
 * Declares a magnitude condition whose two bounds are DatePeriod values.
 */
package com.galtaren.rule;

import com.galtaren.time.DatePeriod;

public interface DatePeriodCondition extends MagnitudeCondition
{
    DatePeriod getDatePeriod1();

    void setDatePeriod1(DatePeriod ob1);

    DatePeriod getDatePeriod2();

    void setDatePeriod2(DatePeriod ob2);
}
