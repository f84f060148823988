/*
 * Holds a single interest rate reset. It records the quote date, the begin and end dates of the
 * forecast period, a settlement date, the floating rate used to forecast the quoted rate, and
 * whether that forecast comes from an index. All values are plain fields rather than ValueHolders.
 * No method checks the dates or relates them to each other, so keeping them consistent is left to
 * whoever sets them.
 */
package com.galtaren.finance.financialEvent;

import com.galtaren.finance.interestRate.FloatingInterestRate;
import com.galtaren.time.IdcDate;

public class SingleInterestRateResetEventC extends InterestRateCalculationEventC implements SingleInterestRateResetEvent {
    private IdcDate forecastBeginDate;
    private IdcDate forecastEndDate;
    private IdcDate settlementDate = null;
    private IdcDate quoteDate;
    private FloatingInterestRate floatingInterestRate;
    /**
     * The constructor does not set this flag, so it is false and the forecast counts as not
     * index-based until setForecastUsingIndex(true) is called.
     */
    private boolean forecastUsingIndex;

    /**
     * SingleInterestRateResetEventC constructor.
     */
    public SingleInterestRateResetEventC() {
      // These assignments match Java's null default, and settlementDate is nulled at its
      // declaration, so every date and the rate start unset.
      forecastBeginDate = null;
      forecastEndDate = null;
      floatingInterestRate = null;
      quoteDate = null;    
    }

    /**
     * @return Returns the forecastBeginDate.
     */
    public IdcDate getForecastBeginDate() {
        return forecastBeginDate;
    }
    /**
     * @return Returns the forecastEndDate.
     */
    public IdcDate getForecastEndDate() {
        return forecastEndDate;
    }
    /**
     * @return Returns the settlementDate.
     */
    public IdcDate getSettlementDate() {
        return settlementDate;
    }
    /**
     * @param aForecastBeginDate The forecastBeginDate to set.
     */
    public void setForecastBeginDate(IdcDate aForecastBeginDate) {
        forecastBeginDate = aForecastBeginDate;
    }
    /**
     * @param aForecastEndDate The forecastEndDate to set.
     */
    public void setForecastEndDate(IdcDate aForecastEndDate) {
        forecastEndDate = aForecastEndDate;
    }
    /**
     * @param aDate The settlementDate to set.
     */
    public void setSettlementDate(IdcDate aDate) {
        settlementDate = aDate;
    }

    /**
     * Return the floatingInterestRate.
     */
    public FloatingInterestRate getFloatingInterestRate() {
        return floatingInterestRate;
    }
    
	public void setFloatingInterestRate(FloatingInterestRate floatingInterestRate) {
		this.floatingInterestRate = floatingInterestRate;
	}
    
    /**
     * When this event is held as the first or last reset of a MultipleInterestRateResetEventC,
     * that class reads its first and last quote dates from here.
     */
    public IdcDate getQuoteDate(){
        return this.quoteDate;
    }
    
    public void setQuoteDate(IdcDate date){
        quoteDate=date;
    }

    public boolean isForecastUsingIndex() {
        return forecastUsingIndex;
    }

    public void setForecastUsingIndex(boolean flag) {
        forecastUsingIndex=flag;
    }

}
