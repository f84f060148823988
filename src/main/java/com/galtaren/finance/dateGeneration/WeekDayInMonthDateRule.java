package com.galtaren.finance.dateGeneration;

/**
 * An example implementation would be the first Tuesday in January ( January Tuesday 1 ).
 */
public interface WeekDayInMonthDateRule extends DayInMonthDateRule {


public int getDayOfWeek();
public void setDayOfWeek(int day) throws InvalidDayOfWeekException;
}
