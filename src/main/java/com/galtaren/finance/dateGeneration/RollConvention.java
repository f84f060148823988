package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.time.IdcDate;

/**
 * A RollConvention operates as a Calculator that finds a business date based on the dates of a HolidayCalendar.
 */
public interface RollConvention extends Calculator {

/**
 * Return a IdcDate rolled from the specified date which is a business date according to the holiday calendar.  Note this may or may 
 * not have associated logic based on the month of the specified date to check if this has changed after rolling.
 */
public IdcDate rollDate(IdcDate dateToRoll, HolidayCalendar aHolidayCalendar );
}
