package com.galtaren.finance.dateGeneration;

import com.galtaren.time.IdcDate;

public class RollConventionModifiedFollowingC extends RollConventionC {


public RollConventionModifiedFollowingC() {

    super();

    setShortName("MF");
    setLongName("Modified Following");
}
/**
 * Return the date on or preceding dateToRoll that is a business date according to the holiday calendar.
 */
private IdcDate getPreviousBusinessDate(IdcDate dateToRoll, HolidayCalendar aHolidayCalendar) {

    IdcDate lastDate = dateToRoll;

    while (aHolidayCalendar.isBusinessDate(lastDate)==false)
        lastDate = lastDate.previousDate();
    return lastDate;
}
/**
 * Return the date on or following the IdcDate specified by dateToRoll that is a business date 
 * according to the holiday calendar.  If this is not within the month of dateToRoll move to the
 * preceding business IdcDate.
 */
public IdcDate rollDate(IdcDate dateToRoll,HolidayCalendar aHolidayCalendar){

    // First tries the next business date.
    IdcDate rolledDate = dateToRoll;

    while (aHolidayCalendar.isBusinessDate(rolledDate)==false)
        rolledDate = rolledDate.nextDate();

    // If rolling forward left the month, the roll goes backward from the original date instead.
    return (rolledDate.month()==dateToRoll.month()) ? rolledDate : getPreviousBusinessDate(dateToRoll,aHolidayCalendar);
}
}
