/*
 * Creates deposit rate masks through static methods that forward to the shared `current` instance.
 * Because that field is protected and not final, a subclass assigned to it changes what the static
 * calls build.
 */
package com.galtaren.finance.marketData.deposit;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.time.DatePeriod;
import com.galtaren.util.Factory;

public class DepositMarketDataFactory extends Factory {

    protected static DepositMarketDataFactory current = new DepositMarketDataFactory();

    public static DepositRateMask newDepositRateMask() {
        return current._newDepositRateMask();
    }

    public DepositRateMask _newDepositRateMask() {
        return new DepositRateMaskC();
    }

    public static DepositRateMask newDepositRateMask(Instrument forIns, InterestRateIndexClassification indexClassification, DatePeriod term) {
        return current._newDepositRateMask(forIns, indexClassification, term);
    }

    /**
     * Returns null in this class. The static three-argument call therefore yields null unless
     * `current` is a subclass that overrides this method.
     */
    protected DepositRateMask _newDepositRateMask(Instrument forIns, InterestRateIndexClassification indexClassification, DatePeriod term) {
        return null;
    }
}
