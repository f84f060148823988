package com.galtaren.finance.interestRate;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.quoteSource.QuoteSource;
import com.galtaren.time.IdcDate;

/**
 * A rate that follows an interest rate index plus a spread, with an optional cap and floor. Its
 * date methods map between quote dates and settlement dates using a settlement calendar.
 */
public interface FloatingInterestRate extends InterestRate, Cloneable {

	/**
	 * Get the interest rate units.
	 *
	 * @return the interest rate units
	 */
	public InterestRateUnits getInterestRateUnits ();

	/**
   	 * Set the interest rate units for this floating interest rate.
	 *
	 * @param irUnits The interest rate units for this Floating Rate.
   	 */
	public void setInterestRateUnits (InterestRateUnits irUnits);

	/**
	 * Get the quote date for the given settlement date. The quote date is the date on which the variable reference rate is determined for a particular future period.
	 *
	 * @param settlementDate Given settlement date
	 * @return Quote date for the given settlement date
	 */
	public IdcDate getQuoteDate (IdcDate settlementDate);

	/**
 	* Get the settlement date for the given quote date. The settlement date is the date the period of the variable reference rate starts on (effective date).
	 *
	 * @param quoteDate Given quote date
	 * @return Settlement date for the given quote date
	 */
	public IdcDate getSettlementDate (IdcDate quoteDate);

	/**
	 * Return the rate forecast begin date. The forecast begin date is the effective date of the forecast period for a given quote date.
	 *
	 * @param quoteDate Given quote date
	 * @return Forecast begin date calucuated from the given quote date
	 */
	public IdcDate getForecastBeginDate (IdcDate quoteDate);

	/**
	 * Return the rate forecast end date. The forecast end date is the end date of the forecast period for a given quote date.
	 *
	 * @param quoteDate Given quote date
	 * @return Forecast end date calculated from the given quote date
	 */
	public IdcDate getForecastEndDate (IdcDate quoteDate);

	/**
	 * Get the interest rate index used for reference in this floating rate.
	 * @return the interest rate index.
	 */
	public InterestRateIndex getInterestRateIndex ();

	/**
	 * Get the external quote source for this interest rate.
	 * @return the quote source
	 */
	public QuoteSource getQuoteSource ();

	/**
	 * Get the settlement calendar for this floating rate. If the return result is null,
	 * use the settlement calendar from the interest rate index.
	 *
	 * @return the settlement calendar for this floating rate
	 */
	public BusinessCalendar getSettlementCalendar ();

	/**
	 * Set the interest rate index used for reference in this floating rate.
	 * @param newInterestRateIndex (com.galtaren.finance.interestRateIndex.InterestRateIndex) The interest rate index for reference in this floating rate.
	 */
	public void setInterestRateIndex (InterestRateIndex newInterestRateIndex);

	/**
	 * Set the external quote source for this floating rate.
	 * @param aQuoteSource (QuoteSource) The external quote source for this floating rate
	 */
	public void setQuoteSource (QuoteSource aQuoteSource);

	/**
	 * Set the settlement calendar for this floating rate.
	 * @param businessCalendar The settlement calendar for this floating rate.
	 */
	public void setSettlementCalendar (BusinessCalendar businessCalendar);

	/**
	 * Get the rate spread amount to be added to the index rate at each floating rate reset for this Floating Rate.
	 * @return spread amount
	 */
	public double getSpreadRateAmount ();

	/**
	 * Set the spread amount for floating interest rate
	 * @param spreadRateAmount Spread amount of floating rate.
	 */
	public void setSpreadRateAmount (double spreadRateAmount);

	/**
	 * Get the cap rate amount on the rate at each floating rate reset for this Floating Rate.
	 * @return cap amount
	 */
	public Double getCapRateAmount ();

	/**
	 * Set the cap amount for floating interest rate
	 * @param capRateAmount cap amount of floating rate.
	 */
	public void setCapRateAmount (Double capRateAmount);

	/**
	 * Get the floor rate amount on the rate at each floating rate reset for this Floating Rate.
	 * @return floor amount
	 */
	public Double getFloorRateAmount ();

	/**
	 * Set the floor amount for floating interest rate
	 * @param floorRateAmount floor amount of floating rate.
	 */
	public void setFloorRateAmount (Double floorRateAmount);

}
