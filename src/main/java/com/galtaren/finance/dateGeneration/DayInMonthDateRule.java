package com.galtaren.finance.dateGeneration;

/**
 * A fixed rule that falls on one day number in each month it applies to.
 */
public interface DayInMonthDateRule extends FixedDateRule {

    // get the day in (each applied) month on which the date of the rule falls
    public int getDayInMonth();

    // set the day in (each applied) month on which the date of the rule falls
    public void setDayInMonth(int day) throws InvalidDayOfMonthException;

}// DayInMonthDateRule
