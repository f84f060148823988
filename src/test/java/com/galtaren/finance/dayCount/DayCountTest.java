package com.galtaren.finance.dayCount;

import static org.junit.Assert.assertEquals;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import org.junit.Test;

/**
 * The day counts that DayCountFactory hands to the day count loader, and the year fractions that
 * interest rate units, curve building and VaR take from them.
 */
public class DayCountTest {

    /**
     * The arguments come in the order month, day, year, as DateTimeFactory.newDate takes them.
     */
    private static IdcDate date(int month, int day, int year) {
        return DateTimeFactory.newDate(month, day, year);
    }

    @Test
    public void fixedBasisDividesTheConventionsDaysByItsYear() {
        DayCount act360 = DayCountFactory.newActual360DayCount();
        assertEquals("Act/360", act360.getShortName());
        // 1 Jan to 1 Jul 2024: 182 actual days, in either order
        assertEquals(182, act360.daysBetween(date(7, 1, 2024), date(1, 1, 2024)));
        // 182 / 360 is about 0.5056, and 182 / 365 below is about 0.4986.
        assertEquals(182 / 360.0, act360.fractionOfYear(date(1, 1, 2024), date(7, 1, 2024)), 1e-12);
        assertEquals(182 / 365.0, DayCountFactory.newActual365DayCount().fractionOfYear(date(1, 1, 2024), date(7, 1, 2024)), 1e-12);
        // 30/360 counts its own days: 31 Jan to 31 Mar is 60
        assertEquals(60 / 360.0, DayCountFactory.newThirty360DayCount().fractionOfYear(date(1, 31, 2024), date(3, 31, 2024)), 1e-12);
    }

    @Test
    public void thirtyE360CountsEvery31stAsThe30th() {
        // 28 Feb to 31 Mar 2023: 30 + (30 - 28)
        assertEquals(32, DayCountFactory.newThirtyE360DayCount().daysBetween(date(2, 28, 2023), date(3, 31, 2023)));
    }

    @Test
    public void thirtyU360CountsAStartOnThe31stAsThe30th() {
        // 31 Jan to 28 Feb 2023: 30 + (28 - 30)
        assertEquals(28, DayCountFactory.newThirtyU360DayCount().daysBetween(date(1, 31, 2023), date(2, 28, 2023)));
    }

    @Test
    public void actual365JLeavesOut29February() {
        DayCount j365 = DayCountFactory.newActualJ365DayCount();
        // 1 Feb to 1 Mar 2024 is 29 actual days, and leaving out 29 February gives 28.
        assertEquals(28, j365.daysBetween(date(2, 1, 2024), date(3, 1, 2024)));
        // 1 Feb to 2 Mar 2023 has no 29 February, so all 29 actual days are counted.
        assertEquals(29, j365.daysBetween(date(2, 1, 2023), date(3, 2, 2023)));
    }

    @Test
    public void actualActualTakesEachCalendarYearsLength() {
        DayCount actAct = DayCountFactory.newActualActualDayCount();
        // 1 Jul 2023 to 1 Jul 2024: 184 days of 2023 and 182 days of the leap year 2024
        assertEquals(184 / 365.0 + 182 / 366.0, actAct.fractionOfYear(date(7, 1, 2024), date(7, 1, 2023)), 1e-12);
        // whole years between count one each
        assertEquals(2.0, actAct.fractionOfYear(date(1, 1, 2023), date(1, 1, 2025)), 1e-12);
        // Tr/ACT is an actual basis day count over its year of 365 days
        assertEquals(90 / 365.0, DayCountFactory.newTrActualDayCount().fractionOfYear(date(1, 1, 2023), date(4, 1, 2023)), 1e-12);
    }
}
