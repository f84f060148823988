package com.galtaren.time;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DateTimeTest {

    @Test
    public void aPeriodOfManyDaysMovesADateTimeForward() {
        IdcDateTime start = DateTimeFactory.newDateTime(1, 1, 2000);
        // 30000 days is about 82 years; the expected date comes from the date's own addDays.
        IdcDateTime end = DateTimeFactory.newDatePeriod(30000, DatePeriod.DAY).add(start);
        assertEquals(start.getDate().addDays(30000), end.getDate());
    }

    @Test
    public void equalDateTimesAreOneInAHashSet() {
        Set<IdcDateTime> dateTimes = new HashSet<IdcDateTime>();
        dateTimes.add(DateTimeFactory.newDateTime(1, 1, 2000));
        dateTimes.add(DateTimeFactory.newDateTime(1, 1, 2000));
        // Two separately made, equal values must hash alike for the set to keep one.
        assertEquals(1, dateTimes.size());
    }
}
