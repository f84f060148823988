package com.galtaren.finance.interestRateIndex;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.BusinessCalendarSettlementDateRule;
import com.galtaren.finance.index.Index;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.time.IdcDate;

/**
 * Service for computation related to an InterestRateIndex. An InterestRateIndex is a source
 * providing market information on an underlying market rate by tenor at discrete periods.
 */
public interface InterestRateIndex extends Index {

  /**
   * Property name constants, presumably used to look up attributes by name.
   */
  public static final String InterestRateIndexClassification = "interestRateIndexClassification";
  public static final String Instrument = "instrument";

  /**
   * Gets the instrument underlying this index.
   * 
   * @return Instrument
   */
  Instrument getInstrument();
  
  /**
   * Gets the classification of this index.
   * 
   * @return InterestRateIndexClassification
   */
  InterestRateIndexClassification getInterestRateIndexClassification();
  
  /**
   * Gets the units in which the index rates are quoted.
   * 
   * @return InterestRateUnits
   */
  InterestRateUnits getInterestRateUnits();
  
  /**
   * Returns the maturity date for a given quote date.
   * 
   * @param quoteDate The date on which a rate would be quoted.
   * @return The maturity date.
   */
  IdcDate getMaturityDateForQuoteDate(IdcDate quoteDate);
  
  /**
   * Returns the maturity date for a given settlementDate date.
   * 
   * @param settlementDate The date on which deposits would be settled.
   * @return The maturity date.
   */
  IdcDate getMaturityDateForSettlementDate(IdcDate settlementDate);

	/**
	 * The settlement date rule holds the business calendar used for settlement and quote date
	 * conversions.
	 */
	BusinessCalendarSettlementDateRule getSettlementDateRule();
	void setSettlementDateRule (BusinessCalendarSettlementDateRule sdr);
  
  /**
   * Returns the rate date corresponding to the given settlementDate date using the index's
   * associated settlementDate calendar.
   * 
   * @return The quote date.
   * @param settlementDate The settlementDate date for which a rate date is sought.
   */
  IdcDate getQuoteDate(IdcDate settlementDate);

  /**
   * Gets the settlement date business calendar for this index.
   * 
   * @return BusinessCalendar
   */
  BusinessCalendar getSettlementCalendar();
  
  /**
   * Returns the settlement date corresponding to the given rate date using the index's
   * associated settlement date calendar.
   * 
   * @return The settlement date.
   * @param quoteDate The quote date for which a settlement date is sought.
   */
  IdcDate getSettlementDate(IdcDate quoteDate);

  /**
   * Sets the instrument underlying this index.
   * 
   * @param newInstrument The instrument to be set
   */
  void setInstrument(Instrument newInstrument);
  
  /**
   * Sets the classification of this index.
   * 
   * @param newInterestRateIndexClassification The InterestRateIndexClassification to be set.
   */
  void setInterestRateIndexClassification(InterestRateIndexClassification newInterestRateIndexClassification);
  
  /**
   * Sets the interestRateUnits.
   * 
   * @param newInterestRateUnits The interest rate units to set.
   */
  void setInterestRateUnits(InterestRateUnits newInterestRateUnits);
  
  /**
   * Sets the settlement date business calendar for this index.
   * 
   * @param newSettlementDateCalendar BusinessCalendar 
   */
  void setSettlementCalendar(BusinessCalendar newSettlementDateCalendar);

	/**
	 * Derives the start of the forecast period from an as-of date.
	 */
	IdcDate getForecastBeginDate (IdcDate asOfDate);
	/**
	 * Derives the end of the forecast period from its begin date.
	 */
	IdcDate getForecastEndDate (IdcDate forecastBeginDate);
  

}
