package com.galtaren.finance.dateGeneration;

import com.galtaren.time.IdcDate;

/**
 * An interface for date rules which have a base date generator (an <code>ExplicitDateRule</code>), which returns
 * one date per year, and a mapping of that date to adjacent days of the week.  For example, if the underlying
 * date rule returns Sept 3, 1994, and it has been mapped to a roll of +1, +1, 0, -1, 0, -1, -2 amounts,
 * then the calendar would return:
 *
 * <ul>
 * Sunday, Sept 4, 1994<br>
 * Monday, Sept 5, 1994<br>
 * Tuesday, Sept 3, 1994<br>
 * [Wednesday, Sept 2]<br>
 * Thursday, Sept 3, 1994<br>
 * [Friday, Sept 2]<br>
 * [Sat, Sept 3]
 * </ul>
 *
 * Level: <i>advanced </i>
 */
public interface HolidayDateRule extends DateRule {

    /**
     * The calendar that owns this rule; it is kept in step with setOwner in HolidayDateRuleC.
     */
    public HolidayDateRuleCalendar getHolidayCalendar();

    public void setHolidayCalendar(HolidayDateRuleCalendar owningCalendar);

    /**
     * Returns zero if the day is not mapped to an adjacent day, otherwise returns the number of days that
     * the date is added/subtracted from the holiday date.
     */
    public int getRollAmountForDayOfWeek(int dayOfWeek);

    /**
     * Returns the date rule which generates dates to which mappings are applied.
     */
    public ExplicitDateRule getUnderlyingDateRule();

    /**
     * True when the date is an observed holiday after rolls are applied, not just a date the
     * underlying rule yields.
     */
    public boolean isHoliday(IdcDate date);

    /**
     * The day of week must be in 0..6. A roll that makes the weekday mapping loop back to its own
     * start is rejected.
     */
    public void setRollAmountForDayOfWeek(int dayOfWeek, int rollAmount)
            throws InvalidDayOfWeekException, CircularDependencyException;

    /**
     * Set/Get underlyingDateRule property.
     * @new attributeType="ValueHolderInterface"
     */
    public void setUnderlyingDateRule(ExplicitDateRule aDateRule);

}
