/*
 * Declares the administrative view of an accrual day count: reading and setting its DayCount
 * calculator and days-in-year value, which AccrualDayCountC stores.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.dayCount.DayCount;

public interface AccrualDayCountAdmin extends Calculator {

    public DayCount getDayCountCalculator();
    
    public int getNumberOfDaysInYear();
    
    public void setDayCountCalculator(DayCount dayCountCalculator);
    
    public void setNumberOfDaysInYear(int i);

}
