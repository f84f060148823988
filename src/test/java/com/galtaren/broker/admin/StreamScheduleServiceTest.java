package com.galtaren.broker.admin;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galtaren.broker.model.TODCutoffTiming;
import com.galtaren.broker.model.TODCutoffTimingC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.user.Organization;
import com.galtaren.user.UserFactory;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * The time-of-day cutoff of a currency pair and tenor is the enabled timing with the lowest sort
 * order; TOD and TOM are enabled separately.
 */
public class StreamScheduleServiceTest {

    /**
     * The tod flag enables the timing for TOD and the tom flag for TOM.
     */
    private static TODCutoffTiming timing(CurrencyPair pair, int sortOrder, boolean tod, boolean tom) {
        TODCutoffTimingC timing = new TODCutoffTimingC();
        timing.setCurrencyPair(pair);
        timing.setSortOrder(sortOrder);
        timing.setIsEnabled(tod);
        timing.setIsEnabledTOM(tom);
        return timing;
    }

    @Test
    public void enabledTimingWithLowestSortOrderApplies() {
        CurrencyPair eurUsd = CurrencyFactory.newCurrencyPair();
        eurUsd.setBaseCurrency(CurrencyFactory.newCurrency("EUR"));
        eurUsd.setVariableCurrency(CurrencyFactory.newCurrency("USD"));
        TODCutoffTiming late = timing(eurUsd, 2, true, true);
        TODCutoffTiming early = timing(eurUsd, 1, true, false);
        // The lowest sort order, 0, but enabled for neither tenor, so it is never chosen.
        TODCutoffTiming disabled = timing(eurUsd, 0, false, false);
        Organization org = UserFactory.newOrganization();
        org.setTODCutoffTimings(new HashSet<TODCutoffTiming>(Arrays.asList(late, early, disabled)));

        StreamScheduleService service = AdminFactory.getInstance().getStreamScheduleService();
        // For TOD, early (1) wins over late (2); disabled (0) is skipped.
        assertSame(early, service.getCutoffTiming(Tenor.TODAY_TENOR, org, "EUR/USD"));
        // Only late is enabled for TOM, so it applies despite its higher sort order.
        assertSame(late, service.getCutoffTiming(Tenor.TOMORROW_TENOR, org, "EUR/USD"));
        // A pair without any timing gives null.
        assertNull(service.getCutoffTiming(Tenor.TODAY_TENOR, org, "USD/JPY"));
    }
}
