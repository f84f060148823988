package com.galtaren.finance.dateGeneration;

import java.util.Collection;

/**
 * HolidayCalendarCollection is a HolidayCalendar that is the aggregate of a collection of other HolidayCalendars.
 */
public interface HolidayCalendarCollection extends HolidayCalendar {

    /**
     * Replaces the whole member list; a null argument leaves the collection empty.
     */
    void setHolidayCalendars(Collection aList);

    /**
     * Returns the live member collection, so changes to it change this calendar's holidays.
     */
    Collection getHolidayCalendars();
}
