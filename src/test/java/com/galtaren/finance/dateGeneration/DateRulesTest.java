package com.galtaren.finance.dateGeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The dates that the date rules give between two bounds and after a date.
 */
public class DateRulesTest {

    private static IdcDate date(int month, int day, int year) {
        return DateTimeFactory.newDate(month, day, year);
    }

    @Test
    public void aBusinessCalendarRuleIncludesOnlyTheInclusiveRangesBounds() throws Exception {
        BusinessCalendarDateRule rule = DateGenerationFactory.newBusinessCalendarDateRule();
        rule.setDateRule(DateGenerationFactory.newDayInMonthDateRule(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12),
                15, DateGenerationFactory.newSimpleIntervalYearRule(2000, 2100, true), false));
        rule.setBusinessCalendar(BusinessCalendarFactory.newBusinessCalendar());
        // the 15th of January, February and March 2027 are weekdays
        IdcDate jan = date(1, 15, 2027), feb = date(2, 15, 2027), mar = date(3, 15, 2027);
        assertEquals(Arrays.asList(jan, feb, mar), rule.inclusiveDatesBetween(jan, mar));
        assertEquals(Collections.singletonList(feb), rule.exclusiveDatesBetween(jan, mar));
    }

    @Test(timeout = 20000)
    public void aMoveableFeastHasNoDateAfterItsLastYear() throws Exception {
        MoveableFeast easter = DateGenerationFactory.newMoveableFeast(Arrays.asList(date(4, 4, 2021), date(4, 17, 2022)));
        MoveableFeastDateRule easterMonday = DateGenerationFactory.newMoveableFeastDateRule(1, easter,
                DateGenerationFactory.newSimpleIntervalYearRule(2000, 2100, true), false);
        assertEquals(date(4, 18, 2022), easterMonday.dateAfter(date(1, 1, 2022)));
        try {
            easterMonday.dateAfter(date(1, 1, 2023));
            fail("a date after the feast's last year");
        } catch (DateSequenceGenerationException expected) {
        }
    }
}
