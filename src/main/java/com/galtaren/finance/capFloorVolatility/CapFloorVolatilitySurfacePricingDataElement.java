package com.galtaren.finance.capFloorVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.interestRateOption.InterestRateOptionCalculator;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfacePricingDataElement;
import com.galtaren.time.DatePeriod;

/** This is a specification for market data requirements for a Cap Floor Volatility surface 
 * pricing data element. 
 */

public interface CapFloorVolatilitySurfacePricingDataElement extends ImpliedVolatilitySurfacePricingDataElement {

	/** Gets the requirement currency of this pricing data element.
	 *
	 * @return com.galtaren.finance.currency.Currency  */

	Currency getRequirementCurrency();

	/** Sets the requirement currency for this pricing data element.
	 * 
	 * @param 	requirementCurrency 
	 * 						the currency to attribute to the data element*/

	void setRequirementCurrency(Currency requirementCurrency);

	/** Gets the requirement Interest Rate Index Classification for this pricing data element.
	 *
	 * @return com.galtaren.finance.interestRateIndex.InterestRateIndexClassification  */

	InterestRateIndexClassification getRequirementInterestRateIndexClassification();

	/** Sets the requirement Interest Rate Index Classification for this pricing data element.
	 * 
	 * @param 	requirementIndexClassification
	 * 						the InterestRateIndexClassification to attribute to the data element*/

	void setRequirementInterestRateIndexClassification(InterestRateIndexClassification requirementIndexClassification);

	/** Gets the mask InterestRateIndexClassification.
	 *  
	 * @return com.galtaren.finance.interestRateIndex.InterestRateIndexClassification  */

	InterestRateIndexClassification getMaskInterestRateIndexClassification();

	/** Sets the mask InterestRateIndexClassification for this pricing data element.
	 * 
	 * @param 	maskIndexClassification	to attribute to the data element*/

	void setMaskInterestRateIndexClassification(InterestRateIndexClassification maskIndexClassification);

	/**
	   * Gets the mask index term.
	   *  
	   * @return com.galtaren.time.DatePeriod  */

	DatePeriod getMaskIndexTerm();

	/**
	   * Sets the mask index term.
	   * 
	   * @param 	maskIndexTerm
	   * 						the tenor 
	   */

	void setMaskIndexTerm(DatePeriod maskIndexTerm);

	/** Gets the requirement index term.
	  * @return com.galtaren.time.DatePeriod */

	DatePeriod getRequirementIndexTerm();

	/** Sets the requirement index term.
	 */

	void setRequirementIndexTerm(DatePeriod requirementIndexTerm);

	/** Sets the requirement Cap Floor type for this volatility surface pricing data element.
	 */

	void setRequirementCapFloorType(InterestRateOptionCalculator requirementCapFloorType);

	/** Gets the requirement Cap Floor type for this pricing data element. 
	 */
	InterestRateOptionCalculator getRequirementCapFloorType();

	/** Sets the mask Cap Floor type for this volatility surface pricing data element.
	 */

	void setMaskCapFloorType(InterestRateOptionCalculator maskCapFloorType);

	/** Gets the mask Cap Floor type for this pricing data element.
	 */

	InterestRateOptionCalculator getMaskCapFloorType();
}
