package com.galtaren.finance.pricing;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.time.IdcDate;

/**
 * The OptionPricingParameter is designed to supply all the parameters needed
 * for pricing European options. 
 */
public	interface	OptionPricingParameter
{
	/**
	 * Computes d1 = [ln(forward/strike) + (sigma*sigma)/2 * h]/[sigma*sqrt(h)]
	 * @return double : d1.
	 */
	double getD1();
	/**
	 * Computes d2 = d1 - sigma * sqrt(h)
	 * @return double : d2.
	 */
	double getD2();
	/**
	 * Gets the day count
	 * @return DayCount
	 */
	DayCount getDayCount();
        /**
	 * When the parameter setting is complete this method computes and returns
	 * the derivative of the normal distribution function with respect to d1.
	 */
	double getDerivativeOfNOfD1() ;
        /**
	 * Gets the end of option
	 * @return The day this option will expire.
	 */
	IdcDate getEndDate();
	/**
	 * Gets the expected present value
	 * @return The expected present value when pricing an American option. 
         * Initialized value is 0.
	 */
	double getExpectedPV();
	/**
	 * As in Black's model, gets the forward price of the underlying.
	 * @return double : The forward rate.
	 */
	double getF();
	/**
	 * In-the-money lognormal distribution based on the dervied normal
	 * distribution where the distribution for the underlying 
	 * instrument is a lognormal distribution. <br>
	 * N(d1) is the cumulative normal distribution function of d1.
	 * @return double : The in-the-mony lognormal distribution.
	 */
	double getNOfD1();
	/**
	 * N(d2) is the cumulative normal distribution function of d2.
	 * @return double : The risk adjusted lognormal distribution.
	 */
	double getNOfD2();
	/**
	 * Gets the cost of carry rate q.
	 * @return double : q.
	 */
	double getQ();
	/**
	 * Gets the 1 period risk free rate.
	 * @return double : risk free rate.
	 */
	double getRf();
	/**
	 * Gets the current price for S.
	 * @return double : The spot rate.
	 */
	double getS();
	/**
	 * Gets the volatility.
	 * @return double : gets the volatility.
	 */
	double getSigma();
	/**
	 * Gets the begining of option
	 * @return The first day that this option can be exercised.
	 */
	IdcDate getStartDate();
	/**
	 * Gets the time to expiration of option.
	 * @return double : The t, read as T.
	 */
	double getT();
	/**
	 * Gets the time to begin of option.
	 * @return double : The h, read as TT.
	 */
	double getTT();
	/**
	 * Gets the pricing date.
	 * @return The date into question.
	 */
	IdcDate getValuationDate();
	/**
	 * Gets the strike price.
	 * @return double : the strike price.
	 */
	double getX();
	/**
	 * Sets the day count.
	 * @param aDayCount The new day count value.
	 */
	void setDayCount(DayCount aDayCount);
	/**
	 * Sets the end of option 
	 * @param aDate IdcDate The new end date
	 */
	void setEndDate(IdcDate aDate);
	/**
	 * Sets the expected present value of this american option.
	 * Initialize value is 0.0.
	 * @param aX double The new present value for an American calculation
	 */
	void setExpectedPV(double aX);
	/**
	 * Sets the expected rate at the expiration of the option.
	 * @param aX double The new expected rate.
	 */
	void setF(double aX);
	/**
	 * Sets the cost of carry rate.
	 * @param aX double The new cost of carry rate.
	 */
    void setQ(double aX);
	/**
	 * Sets the 1 period risk free rate of the option.
	 * @param aX double The new risk free rate.
	 */
	void setRf(double aX);
	/**
	 * Sets the volatility of the option
	 * @param aX double The new volatility
	 */
	void setSigma(double aX);
	/**
	 * Sets the startDate
	 * @param aDate IdcDate The new start date
	 */
	void setStartDate(IdcDate aDate);
	/**
	 * Sets the valuation date.
	 * @param aDate IdcDate The new value date
	 */
	void setValuationDate(IdcDate aDate);
	/**
	 * Sets the strike price of the option.
	 * @param aX double the new exercise price
	 */
	void setX(double aX);
} // end of interface OptionPricingParameter
