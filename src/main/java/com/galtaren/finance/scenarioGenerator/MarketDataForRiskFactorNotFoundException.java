package com.galtaren.finance.scenarioGenerator;

import com.galtaren.exception.IdcObjectNotFoundException;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.riskFactor.RiskFactor;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

/**
 * This exception is thrown when a risk factor's value is 
 * requested from an instance of {@link MarketDataSet}. However,
 * its value is not known in the specified marketDataSet.
 */
public class MarketDataForRiskFactorNotFoundException extends IdcObjectNotFoundException {

 
/**
 * constructor
 */
public MarketDataForRiskFactorNotFoundException 
    (RiskFactor aRiskFactor, MarketDataSet aMds, IdcDate aDateTime) {
	// The parameter order is risk factor, market data set, then date, and the message format
	// relies on it.
	Object [] messageParameters = {aRiskFactor, aMds, aDateTime};
	setMessageParameters (messageParameters);
}

/**
 * constructor
 */
public MarketDataForRiskFactorNotFoundException 
        (RiskFactor aRiskFactor, MarketDataSet aMds, IdcDateTime aDateTime) {
	// Same parameter order as the date-only form, with a date-time in the third slot.
	Object [] messageParameters = {aRiskFactor, aMds, aDateTime};
	setMessageParameters (messageParameters);
}

}
