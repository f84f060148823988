/*
 * At the start of each blit, clears the sum and count elements of the sink for the pairs being
 * transferred.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.currency.CurrencyPair;

import java.util.Set;

/**
 * FXMDEFirstSample blitter, see javadoc for {@link FXMDESampleBlitter}
 */
public class FXMDEFirstSampleBlitter extends FXMDESampleBlitter {

    @Override
    void maybeInitSumCount(FXMarketDataSet mds, Set<CurrencyPair> xferCcys) {
        initSumCount(mds, xferCcys);
    }
};
