/*
 * Declares a magnitude condition bounded by up to two IdcDateTime values.
 */
package com.galtaren.rule;

import com.galtaren.time.IdcDateTime;

public interface DateTimeCondition extends MagnitudeCondition
{
    IdcDateTime getDateTime1();

    void setDateTime1(IdcDateTime ob1);

    IdcDateTime getDateTime2();

    void setDateTime2(IdcDateTime ob2);
}
