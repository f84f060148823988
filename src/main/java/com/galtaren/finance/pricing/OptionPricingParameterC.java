package com.galtaren.finance.pricing;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.time.IdcDate;

/**
 * The OptionPricingParameter is designed to supply all the parameters needed
 * for pricing European options.  
 */
public	class	OptionPricingParameterC
implements		OptionPricingParameter
{
	/**
	 * The instantaneous forward rate,F
	 */
	private double forwardPrice ;
	private double strikePrice ;         // X
    private double yield ;               // y
    private double riskFreeRate ;        // r
	private IdcDate optionStartDate ;
	private IdcDate optionValuationDate ;
	private IdcDate optionEndDate ;
    private double volatility ;          // sigma
    private DayCount dayCount ;
    private double d1 ;
    private double expectedPV ;

	/**
	 * Constructor with no parameters; used for internal need.
	 */
	public OptionPricingParameterC()
	{
	}
	/**
	* Constructor with parameters
	* @param aF instantaneous forward rate.
	* @param aX strike price.
	* @param aQ instantaneous dividend yield.
	* @param aRf continuously compounded risk free rate.
	* @param aStartDate begin date of the option.
	* @param aEndDate expire day of the option.
	* @param aDayCount convention for the calculation of year fraction.
	* @param aSigma annualized volatility.
	*/
	
    public OptionPricingParameterC
          (
            double aF,
            double aX,
            double aQ,
	    double aRf,
            IdcDate aStartDate,
            IdcDate aEndDate,
            DayCount aDayCount,
            double aSigma
          )
    {
        // The valuation date is not a parameter and stays null until setValuationDate is called.
        forwardPrice = aF ;
        strikePrice = aX ;
        yield = aQ ;
        riskFreeRate = aRf ;
        optionStartDate = aStartDate ;
        optionEndDate = aEndDate ;
        volatility = aSigma ;
        dayCount = aDayCount ;
    }
  /**
	 * d1 = [ln(forward/strike) + (sigma*sigma)/2 * h]/[sigma*sqrt(h)]. Implementation related.
     * @return double d1.
	 */
    protected double computeD1()
    {
        // h, the Time to begin date
        double frac =  getTT() ;  // time to instantaneous forward rate valuation
            
        // F and X must both be positive for the log to be defined.
        double term1 = Math.log(getF()/getX());
        // Uses the time to the start date h, not the time to expiry T.
        double tmp1 = (term1 + ((getSigma() * getSigma() / 2.0) * frac));
        // When h is 0, such as a start date equal to the valuation date, or sigma is 0, this
        // divides by zero and gives an infinite or NaN d1. Example: F=100, X=100, sigma=0.2, h=1
        // gives d1 = 0.02/0.2 = 0.1.
        tmp1 = tmp1 / (getSigma() * Math.sqrt(frac));
	    return tmp1 ;
    }
  /**
	 * d2 = d1 - sigma * sqrt(h). Implementation related.
     * @return double d2.
	 */
    protected double computeD2()
    {
        // Continuing that example, d2 = 0.1 - 0.2*1 = -0.1.
        double frac =  getTT() ;
        double tmp1 = computeD1();
        // d1 is recomputed on every call and never cached; the d1 field is never used.
        return tmp1 - ( getSigma() * Math.sqrt(frac) );
    }
  /**
	 * Computes the derivative of the normal distribution function with respect to d1. Implementation related.
     * @return double : The the derivative of the normal distribution function with respect to d1.
	 */
    protected double computeDerivativeOfNOfD1()
    {
        double tmp1 = computeD1() ;
        // This is the density of d1, the slope of N(d1), and it comes from the same d1 as getD1.
        return DoublePrecisionOptionPricingUtilityC.computeDensityOfNormalDistributionFunction(tmp1);
    }
  /**
	 * Computes the N(d1). Implementation related.
     * @return double : An in-the-money lognormal distribution.
	 */
    protected double computeNOfD1()
    {
        double tmp1 = computeD1();
    	// Every getter recomputes from the current fields, so setters take effect immediately with
    	// no cached state to clear.
    	return  DoublePrecisionOptionPricingUtilityC.computeN( tmp1 );
    }
  /**
	 * Computes the N(d2). Implementation related.
     * @return double : An risk neutral lognormal distribution.
	 */
    protected double computeNOfD2()
    {
	    double tmp2 = computeD2();
	    return DoublePrecisionOptionPricingUtilityC.computeN( tmp2 );
    }
  /**
	 * Return d1 .
	 * Implementation related.
     * @return double d1.
	 */
    public double getD1()
    {
        return computeD1();
    }
  /**
	 * Return d2 .
	 * Implementation related.
     * @return double d2.
	 */
    public double getD2()
    {
        return computeD2();
    }
  /**
	 * Return the day count.
     * @return DayCount.
	 */
    public DayCount getDayCount()
    {
        return dayCount;
    }
  /**
	 * Return the derivatie of the normal distribution function with respect to d1.
     * @return double : the derivatie of the normal distribution function with respect to d1.
	 */
    public double getDerivativeOfNOfD1()
    {
        return computeDerivativeOfNOfD1();
    }
  /**
	 * Return the option end date.
     * @return IdcDate : The date by option will expire.
	 */
    public IdcDate getEndDate()
    {
        return optionEndDate;
    }
  /**
	 * Return the expected PV for pricing an American option.
     * @return double : The expected Present Value for pricing an American option.
	 */
    public double getExpectedPV()
    {
        return expectedPV;
    }
  /**
	 * As in Black's model. The expected rate for the underlying at the expiration date.
     * @return double : The forward rate.
	 */
    public double getF()
    {
        return forwardPrice;
    }
  /**
	 * In-the-money lognormal distribution based on the dervied normal
	 * distribution where the distribution for the underlying instrument
         * is a lognormal distribution.
     * @return double : The in-the-mony lognormal distribution.
	 */
    public double getNOfD1()
    {
        return computeNOfD1();
    }
  /**
	 * Risk adjusted lognormal distribution.
     * @return double : Risk adjusted lognormal distribution.
	 */
    public double getNOfD2()
    {
        return computeNOfD2();
    }
  /**
	 * The cost of carry. Rate
     * @return double : The cost of carry rate.
	 */
    public double getQ()
    {
        return yield;
    }
  /**
	 * The instantaneous risk free rate.
     * @return double : The risk free rate.
	 */
    public double getRf()
    {
        return riskFreeRate;
    }
  /**
	 * The Spot Rate, taken as the forward rate.
     * @return double : the spot rate.
	 */
    public double getS()
    {
        // The spot is reported as the forward, so S and F are always equal here.
        return getF();
    }
  /**
	 * The instantaneous volality.
     * @return double : sigma.
	 */
    public double getSigma()
    {
        return volatility;
    }
  /**
	 * The option start date.
     * @return IdcDate : The first day that this option can be exercised.
	 */
    public IdcDate getStartDate()
    {
        return optionStartDate;
    }
  /**
	 * The time from the valuation date to expiration of option.
     * @return double : The t.
	 */
	public double getT()
	{	
            // Needs both the day count and the valuation date set first; the eight-argument
            // constructor sets neither the valuation date nor anything like it, so
            // setValuationDate must be called before this.
            return dayCount.fractionOfYear(optionValuationDate, optionEndDate);
	}
  /**
	 * The time from the valuation date to begin of option.
     * @return double : The h.
	 */
    public double getTT()
    {
        // Same precondition as getT; every d1, d2 and N value depends on this call.
        return dayCount.fractionOfYear(optionValuationDate, optionStartDate);
    }
  /**
	 * Return the valuation Date of this option.
     * @return IdcDate The date into question.
	 */
    public IdcDate getValuationDate()
    {
        return optionValuationDate;
    }
  /**
	 * return the strike price of an option.
	 * @return double : the X.
	 */
    public double getX()
    {
        return strikePrice;
    }
  /**
	 * Does nothing.
	 */
    void newMethod()
    {}
  /**
	 * Set the day count.
	 * @param aDayCount (DayCount) The new day count value.
	 */
  public void setDayCount(DayCount aDayCount)
  {
     dayCount = aDayCount;
  }
  /**
	 * Set the end date of option.
	 * @param aDate (IdcDate) The new end date
	 */
  public void setEndDate(IdcDate aDate)
  {
     optionEndDate = aDate;
  }
  /**
	 * Set the expected PV for an American calculation.
	 * Init value is 0.0.
	 * @param aX (double) The new PV for an American calculation
	 */
  public void setExpectedPV(double aX)
  {
     expectedPV = aX;
  }
  /**
	 * Instantaneous rate for the underlying at the expiration date.
	 * @param aX (double) The new forward rate.
	 */
  public void setF(double aX)
  {
     forwardPrice = aX;
  }
  /**
	 * The cost of carry. Rate
	 * @param aX (double) The new cost of carry rate.
	 */
  public void setQ(double aX)
  {
     yield = aX ;
  }
  /**
	 * The risk free rate.
	 * @param aX (double) The new rf.
	 */
  public void setRf(double aX)
  {
     riskFreeRate = aX;
  }
  /**
	 * The instantaneous volatility.
	 * @param aX (double) The new volatility.
	 */
  public void setSigma(double aX)
  {
     volatility = aX;
  }
  /**
	 * Set the start of option.
	 * @param aDate (IdcDate) The new start date
	 */
  public void setStartDate(IdcDate aDate)
  {
     optionStartDate = aDate;
  }
  /**
	 * Set the pricing date.
	 * @param aDate (IdcDate) The new value date
	 */
  public void setValuationDate(IdcDate aDate)
  {
     optionValuationDate = aDate;
  }
  /**
	 * Set the instantaneous strike price.
	 * @param aX (double) The new X
	 */
  public void setX(double aX)
  {
    strikePrice = aX;
  }
} // end of implemented class OptionPricingParameterC
