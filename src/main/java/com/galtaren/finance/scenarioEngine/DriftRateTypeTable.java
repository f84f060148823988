package com.galtaren.finance.scenarioEngine;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;

/**
 * This interface defines table with information about drift rate classification for different currencies
 */

public interface DriftRateTypeTable {

/**
 * Method returns interest rate classification for currency
 * @param currency Currency - Currency to which drift applies
 * @return InterestRateIndexClassification - classification for drift interest rate
 */
InterestRateIndexClassification getDriftRateType(Currency currency);

}
