package com.galtaren.finance.accrualDayCount;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.dayCount.DayCountFactory;
import com.galtaren.time.DateTimeFactory;

import org.junit.Test;

/**
 * The year fractions that the accrual day counts take from their periods.
 */
public class AccrualDayCountTest {

    @Test
    public void treasuryDividesByThePeriodTimesTheFrequency() {
        ActualTreasuryAccrualDayCountC treasury = new ActualTreasuryAccrualDayCountC();
        treasury.setDayCountCalculator(DayCountFactory.newActual365DayCount());
        PeriodParameter period = new PeriodParameterC();
        // 1 January to 2 July 2025 is a period of 182 days, paid twice a year
        period.setAnchorDate(DateTimeFactory.newDate(1, 1, 2025));
        period.setEndDate(DateTimeFactory.newDate(7, 2, 2025));
        period.setFrequency(2);
        // 91 days of it: 91 / 364
        assertEquals(0.25, treasury.getFractionOfYear(DateTimeFactory.newDate(1, 1, 2025), DateTimeFactory.newDate(4, 2, 2025), period), 1e-12);
    }
}
