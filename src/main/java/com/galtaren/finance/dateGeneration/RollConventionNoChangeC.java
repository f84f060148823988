/*
 * Roll convention that returns the date unchanged and ignores the calendar; it is named NC, No
 * Change.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.time.IdcDate;

public class RollConventionNoChangeC extends RollConventionC {


public RollConventionNoChangeC() {

    super();

    setShortName("NC");
    setLongName("No Change");
}
public IdcDate rollDate(IdcDate dateToRoll,HolidayCalendar aHolidayCalendar){ return dateToRoll;}
}
