package com.galtaren.finance.dateGeneration;

import com.galtaren.time.IdcDate;

public class RollConventionModifiedPrecedingC extends RollConventionC {


public RollConventionModifiedPrecedingC() {

    super();

    setShortName("MP");
    setLongName("Modified Preceding");
}
/**
 * Return the date on or following dateToRoll that is a business date according to the holiday calendar.
 */
private IdcDate getFirstBusinessDate(IdcDate dateToRoll, HolidayCalendar aHolidayCalendar) {

    IdcDate firstDate = dateToRoll;

    while (aHolidayCalendar.isBusinessDate(firstDate)==false)
        firstDate = firstDate.nextDate();
    return firstDate;
}
/**
 * Check if dateToRoll is a business IdcDate. If not move to the preceding date either until it is a 
 * business date, in which case return that IdcDate, or the month changes. In that case move forward
 * to the first business IdcDate.
 */
public IdcDate rollDate(IdcDate dateToRoll,HolidayCalendar aHolidayCalendar){

    IdcDate rolledDate = dateToRoll;

    // This loop tests isBusinessDate, as getFirstBusinessDate does, so it
    // stops on the first date the calendar calls a business date.
    while (aHolidayCalendar.isBusinessDate(rolledDate)==false)
        rolledDate = rolledDate.previousDate();
    // If stepping back crossed into another month, the roll goes forward from the original date
    // instead.
    return (rolledDate.month()==dateToRoll.month()) ? rolledDate : getFirstBusinessDate(dateToRoll,aHolidayCalendar);
}
}
