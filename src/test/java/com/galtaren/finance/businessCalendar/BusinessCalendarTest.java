package com.galtaren.finance.businessCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.dateGeneration.HolidayCalendarC;
import com.galtaren.time.DateTimeFactory;

import java.util.Arrays;

import org.junit.Test;

/**
 * A business calendar holds at most three holiday calendars.
 */
public class BusinessCalendarTest {

    @Test
    public void anAddedThirdCalendarIsKeptAndARejectedFourthLeavesNoTrace() {
        BusinessCalendarC calendar = (BusinessCalendarC) BusinessCalendarFactory.newBusinessCalendar();
        calendar.setHolidayCalendars(Arrays.asList(new HolidayCalendarC(), new HolidayCalendarC()));
        calendar.addHolidayCalendar(new HolidayCalendarC());
        assertEquals(3, calendar.getHolidayCalendars().size());
        HolidayCalendarC closed = new HolidayCalendarC();
        closed.setNonBusinessDaysOfWeek(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
        try {
            calendar.addHolidayCalendar(closed);
            fail("a fourth holiday calendar was taken");
        } catch (IdcIllegalArgumentException expected) {
        }
        assertEquals(3, calendar.getHolidayCalendars().size());
        // Wednesday 10 March 2027
        assertTrue(calendar.isBusinessDate(DateTimeFactory.newDate(3, 10, 2027)));
    }
}
