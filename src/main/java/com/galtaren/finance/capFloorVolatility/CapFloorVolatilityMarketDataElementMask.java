package com.galtaren.finance.capFloorVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.interestRateOption.InterestRateOptionCalculator;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfaceMarketDataElementMask;
import com.galtaren.time.DatePeriod;

/**
 * Mask for selecting cap/floor volatility surfaces by currency, index classification, term and cap
 * floor type.
 */
public interface CapFloorVolatilityMarketDataElementMask extends
		ImpliedVolatilitySurfaceMarketDataElementMask {

	/** Returns the Currency for this mask
	*/

	Currency getCurrency();

	/** Sets the currency associated with the volatility Surface
	 */

	void setCurrency(Currency anCurrency);

	/** Returns the InterestRateIndexClassification for this mask
	*/

	InterestRateIndexClassification getInterestRateIndexClassification();

	/** Sets the InterestRateIndexClassification for this mask
	*/

	void setInterestRateIndexClassification(InterestRateIndexClassification indexClsf);

	/**
	* Returns the term of the index associated to this vol mask.
	*/

	DatePeriod getTerm();

	/** Sets the Term for this mask
	*/

	void setTerm(DatePeriod aPeriod);

	/** Sets the cap floor  type for this volatility mask
	*/

	void setCapFloorType(InterestRateOptionCalculator aCapFloorType);

	/** Returns the CapFloorType for this mask
	*/

	InterestRateOptionCalculator getCapFloorType();
}
