package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.FloatingInterestRate;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;

/**
 * A trade with an initial exchange, amortization, final exchange, and a recurring/floating-rate
 * interest event path.  This interface is implemented by the FloatDepositTradeC and FloatLoanTradeC classes.
 */
public interface FloatLoanDepositTrade extends LoanDepositTrade {
	/**
	 * Gets the value of first fix rate.
	 *
	 * @return the value of first fix rate
	 */
	Double getFirstFixingInterestRateAmount();

	/**
	 * Get the forecast curve classification from mask (requirement) rate index.
	 *
	 * @return InterestRateIndexClassification
	 */
	InterestRateIndexClassification getForecastCurveIndexClassification();

	/**
	 * Gets the trade's FloatingInterestRate object.
	 *
	 * @return FloatingInterestRate
	 */
	FloatingInterestRate getFloatingInterestRate();

	/**
	 * Gets the rate InterestRateIndex used by the trade.
	 *
	 * @return InterestRateIndex
	 */
	InterestRateIndex getInterestRateIndex();

	/**
	 * Gets the interest rate spread object.
	 *
	 * @return Returns the interest rate spread object.
	 */
	FixedInterestRate getInterestRateSpread();

	/**
	 * Gets the interest rate spread amount.
	 *
	 * @return Returns the interestRateSpreadAmount.
	 */
	double getInterestRateSpreadAmount();

    /**
     * Gets the rates reset business calendar.
     *
     * @return rates reset business calendar
     */
    BusinessCalendar getRateResetBusinessCalendar();

    /**
     * Indicates whether inconsistencies between the InterestRateUnits of the spread and the index are ignored.
	 *
 	 * @return boolean
     *
     */
    boolean ignoreUnitsOfSpread();

	/**
	 * Set the value of first fix rate.
	 * @param firstFixingInterestRateAmount The value of first fix rate.
	 */
	void setFirstFixingInterestRateAmount(Double firstFixingInterestRateAmount);

	/**
	 * Sets the trade's FloatingInterestRate object.
	 * @param floatingRate FloatingInterestRate
	 */
	void setFloatingInterestRate(FloatingInterestRate floatingRate);

	/**
	 * Set the mask (requirement) forecast curve index classification.
	 * @param indexClsf The mask (requirement) forecast curve index classification.
	 */
	void setForecastCurveIndexClassification(InterestRateIndexClassification indexClsf);

	/**
	 * Sets the ignoreUnitsOfSpread boolean.
	 *
	 * @param aBoolean
	 */
    public void setIgnoreUnitsOfSpread(boolean aBoolean);

	/**
	 * Sets the rate InterestRateIndex for the trade.
	 *
	 * @param index InterestRateIndex
	 */
	void setInterestRateIndex(InterestRateIndex index);

	/**
	 * Set the interest rate spread object.
	 * @param aFixedInterestRate new interest rate spread object
	 */
	void setInterestRateSpread(FixedInterestRate aFixedInterestRate);

	/**
	 * Set the interest rate spread amount.
	 * @param anAmount new interest rate spread amount.
	 */
	void setInterestRateSpreadAmount(double anAmount);

	/**
	 * Sets the rate reset business calendar.
	 *
	 * @param businessCalendar rate reset business calendar
	 */
	void setRateResetBusinessCalendar(BusinessCalendar businessCalendar);
}
