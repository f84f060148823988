package com.galtaren.finance.dateGeneration;

import com.galtaren.time.IdcDate;

public class RollConventionPrecedingC extends RollConventionC {


public RollConventionPrecedingC() {

    super();

    setShortName("P");
    setLongName("Preceding");
}
/**
 * Return the date on or preceding the IdcDate specified by dateToRoll that is a business date
 * according to the holiday calendar.  This roll convention does not have associated logic based
 * on the month of the specified date to check if this has changed after rolling.
 */
public IdcDate rollDate(IdcDate dateToRoll,HolidayCalendar aHolidayCalendar){

    IdcDate rolledDate = dateToRoll;

    // Steps back a day at a time until the calendar reports a business date.
    while (aHolidayCalendar.isBusinessDate(rolledDate)==false)
        rolledDate = rolledDate.previousDate();
    return rolledDate;
}
}
