package com.galtaren.finance.marketData.interestRate;

import com.galtaren.finance.marketData.MarketDataSetC;

/**
 * MDS for interest rates.
 */
public class InterestRateMarketDataSetC extends MarketDataSetC implements InterestRateMarketDataSet {
}
