package com.galtaren.finance.marketData.interestRate;

import com.galtaren.finance.marketData.MarketDataSet;

/**
 * MDS for interest rates.
 */
public interface InterestRateMarketDataSet extends MarketDataSet {

}
