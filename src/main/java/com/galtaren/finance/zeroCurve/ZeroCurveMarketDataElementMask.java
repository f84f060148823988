/*
 * Mask that narrows zero-curve lookups by instrument and interest-rate index classification, in
 * addition to the general market data mask criteria.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;

public interface ZeroCurveMarketDataElementMask extends MarketDataElementMask {
    Instrument getInstrument();

    InterestRateIndexClassification getInterestRateIndexClassification();

    void setInstrument(Instrument instrument);

    void setInterestRateIndexClassification(InterestRateIndexClassification interestRateIndexClassification);
}
