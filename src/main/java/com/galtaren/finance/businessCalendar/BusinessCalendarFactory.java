/*
 * Builds business calendars through a static factory instance, giving new ones a zero business-day
 * lag in place of the -99 defaults, and copies an existing calendar's settings.
 */
package com.galtaren.finance.businessCalendar;

import com.galtaren.util.Factory;

import java.util.ArrayList;

public class BusinessCalendarFactory
        extends Factory {

    protected static BusinessCalendarFactory current = new BusinessCalendarFactory();

    protected BusinessCalendar _newBusinessCalendar() {
        BusinessCalendar bc = new BusinessCalendarC();
        bc.setLag(0);
        bc.setLagType(BusinessCalendar.LAG_TYPE_BUSINESS);
        return bc;
    }

    protected BusinessCalendar _newBusinessCalendar(BusinessCalendar orig) {
        BusinessCalendar bc = _newBusinessCalendar();
        // Copies the calendar list into a new ArrayList, while the calendar and roll convention
        // objects themselves are shared with orig.
        bc.setHolidayCalendars(new ArrayList(orig.getHolidayCalendars()));
        bc.setLag(orig.getLag());
        bc.setLagType(orig.getLagType());
        bc.setRollConvention(orig.getRollConvention());
        return bc;
    }

    public static BusinessCalendar newBusinessCalendar() {
        return current._newBusinessCalendar();
    }

    public static BusinessCalendar newBusinessCalendar(BusinessCalendar orig) {
        return current._newBusinessCalendar(orig);
    }
}
