package com.galtaren.finance.dateGeneration;

import java.util.Collection;

/**
 * A HolidayDateRuleCalendar is a {@link HolidayCalendar} which returns a list of business days using a number
 * of <code>HolidayDateRule</code> objects.
 */
public interface HolidayDateRuleCalendar extends HolidayCalendar {

    /**
     * Rules whose observed holidays join the calendar's own computed holidays.
     */
    public Collection getHolidayDateRules();

    public void setHolidayDateRules(Collection aList);

}
