/*
 * Describes a persistent holiday entity: its name, its date, an optional holiday date rule, and
 * the holiday calendar it belongs to, each with a getter and setter.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;

public interface Holiday extends Entity {
    public HolidayCalendar getHolidayCalendar();
    public void setHolidayCalendar(HolidayCalendar calendar);
    public String getName();
    public void setName(String name);
    public IdcDate getDate();
    public void setDate(IdcDate date);
    public HolidayDateRule getDateRule();
    public void setDateRule(HolidayDateRule rule);
}
