package com.galtaren.finance.dateGeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.Arrays;

import org.junit.Test;

/**
 * The dates that the date rules give between two bounds and after a date.
 */
public class DateRulesTest {

    private static IdcDate date(int month, int day, int year) {
        return DateTimeFactory.newDate(month, day, year);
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
