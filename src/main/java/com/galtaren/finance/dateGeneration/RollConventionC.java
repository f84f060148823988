package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.time.IdcDate;

/**
 * Base for roll conventions; subclasses set short and long names in their constructors.
 */
public abstract class RollConventionC extends CalculatorC implements RollConvention {


public RollConventionC() { super(); }

/**
 * Return a IdcDate rolled from the specified date which is a business date according to the holiday calendar.  Note this may or may 
 * not have associated logic based on the month of the specified date to check if this has changed after rolling.
 */
public abstract IdcDate rollDate(IdcDate dateToRoll,HolidayCalendar aHolidayCalendar );
}
