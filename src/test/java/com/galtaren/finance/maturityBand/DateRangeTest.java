package com.galtaren.finance.maturityBand;

import static org.junit.Assert.assertTrue;

import com.galtaren.time.DateTimeFactory;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Date ranges are equal by their dates, in hashed collections too.
 */
public class DateRangeTest {

    @Test
    public void rangesWithTheSameDatesAreOneKey() {
        Set<DateRange> ranges = new HashSet<DateRange>();
        ranges.add(range("1W", "2W"));
        assertTrue(ranges.contains(range("7D", "14D")));
    }

    private static DateRange range(String start, String end) {
        DateRange range = new DateRangeC();
        range.setStartDate(DateTimeFactory.newDate(1, 8, 2027));
        range.setEndDate(DateTimeFactory.newDate(1, 14, 2027));
        range.setStartDatePeriodString(start);
        range.setEndDatePeriodString(end);
        return range;
    }
}
