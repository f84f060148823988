package com.galtaren.finance.marketData.fx.calculator;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;

/**
 * MarketData Extraction calculator get the data from external source and sets it to outbound MarketDataSet 
 */
public interface ExternalMarketDataExtractionCalculator extends Calculator {

   /**
    * Name under which implementations are registered as calculators.
    */
   public static final String CALCULATOR_NAME = "ExternalMarketDataExtractionCalculator";

   /**
    * Extract market data from the source and store it in the given fxmarketdataset
    *
    * @param recordKey:   key for the marketData source for e.g. while extracting data from WebService a primary key or query is
    *               required to be provided to extract the record.
    * @param mds:       MarketData set to put data into.
    *
    */
   public void extractMarketData(String recordKey, FXMarketDataSet mds);

}
