package com.galtaren.finance.dateGeneration;

import com.galtaren.time.IdcDate;

public class RollConventionFollowingC extends RollConventionC {


public RollConventionFollowingC() {

    super();

    setShortName("F");
    setLongName("Following");
}
/**
 * Return the date on or following the IdcDate specified by dateToRoll that is a business date 
 * according to the holiday calendar.  This roll convention does not have associated logic based 
 * on the month of the specified date to check if this has changed after rolling.
 */
public IdcDate rollDate(IdcDate dateToRoll,HolidayCalendar aHolidayCalendar){

    IdcDate rolledDate = dateToRoll;

    // Steps forward a day at a time; a calendar with no later business date never ends the loop.
    while (aHolidayCalendar.isBusinessDate(rolledDate)==false)
        rolledDate = rolledDate.nextDate();
    return rolledDate;
} 
}
