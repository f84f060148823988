/*
 * Declares a date rule that pairs a wrapped DateRule with a BusinessCalendar, with a getter and
 * setter for each.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.businessCalendar.BusinessCalendar;

public interface BusinessCalendarDateRule extends DateRule {


    public BusinessCalendar getBusinessCalendar();

    public void setBusinessCalendar(BusinessCalendar cal);


    public DateRule getDateRule();

    public void setDateRule(DateRule aRule);    

}// BusinessCalendarDateRule
