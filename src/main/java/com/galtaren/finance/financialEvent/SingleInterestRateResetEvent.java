package com.galtaren.finance.financialEvent;

import com.galtaren.finance.interestRate.FloatingInterestRate;
import com.galtaren.time.IdcDate;

/**
 * A single rate fixing: the date it is quoted, the period the rate covers, and the floating rate
 * it is taken from.
 */
public interface SingleInterestRateResetEvent extends InterestRateResetEvent {

    IdcDate getForecastBeginDate();
    IdcDate getForecastEndDate();
    IdcDate getSettlementDate();
    
    void setForecastBeginDate( IdcDate forecastBeginDate );
    void setForecastEndDate( IdcDate forecastEndDate );
    void setSettlementDate( IdcDate settlementDate );

    /**
     * Return the rate being used to forecast the rate quoted.
     */
    FloatingInterestRate getFloatingInterestRate();
    /**
     * The floating rate from which the quoted rate is forecast.
     */
    void setFloatingInterestRate(FloatingInterestRate rate);
    
    
    /**
     * Return the re-set date.
     */
    IdcDate getQuoteDate();
    /**
     * Sets the fixing date that a multi-reset event reads for its first and last quote dates.
     */
    void setQuoteDate( IdcDate date);
    
    /**
     * is this forecast rate coming from index rather than an apriori forecast
     */
    public boolean isForecastUsingIndex();
    /**
     * Set whether the forecast rate comes from an index
     * @param flag
     */
    public void setForecastUsingIndex( boolean flag);

}
