package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.FloatingInterestRate;
import com.galtaren.time.IdcDate;

/**
 * This interface represents the minimum set of parameters needed to calculate and
 * build a stub events.  The way that a stub is normally treated is if there is 
 * floating interest associated with a partial payment period, the interest rate 
 * for the period will be calculated as an interpolation of two seperate rates.
 * 
 * Plus, if there is a fixed interest payment amount speciafied, it will be paid 
 * on the payment date specified.  Alternatively a specified amount of floating 
 * interest may be pay on this period, instead of *just* the interest that was 
 * actually accumulated.
 * 
 */
public interface StubPeriodPaymentParameters  extends FinancialEventParameters
{
    /**
     * Returns a the interestRate to be used to determine how much interest has
     * accrued for this partial period. If the interest rate is a fixed interest
     * rate then both the fixed payment amount and the fixed rate are used for 
     * calculation. If the fixed rate is specified but a fixed amount is null 
     * then the amount will be calculated from the fixed rate and the 
     * unadjustedDates in the super class. If the Fixed Rate is null then 
     * the fixed amount is paid on the paymentDate. If the fixed rate is null 
     * and the fixed amount is null and the the flag fullInterestPayment is true, 
     * then the interest paid will be the actual interest accrued for this period.
     *
     * @return a corresponding FixedInterestRate
     */
     public FixedInterestRate getFixedInterestRate();

     
    /**
     * Gets the interest payment amount for the period. This value can be either
     * null or one reflecting the amount of interest that will be one the 
     * specified paymentDate. If not null, tjhe interest payment used is this 
     * value and overrides all other amounts of interest calculated for this
     * period.  If null, the interest to be paid is just the amount accrued,
     * unless this period represents a full payment period. In that case,
     * an ordinary interest payment event will be used to calculate the interest
     * amount.
     * 
     * @return the fixed payment amount as a Double (not a primitive double)
     */
     public Double getInterestPaymentAmount();

     
    /**
     * If the interest rate is a floating rate then the FloatingInterestRate
     * will be used to calculate how much interest was accrued. The accrued interest 
     * will be paid on the paymentDate specified.
     * 
     * @return the corresponding floating interest rate
     */
     public FloatingInterestRate getFloatingInterestRate();
        
     /**
     * If true this partial payment period represents a full interest
     * payment period. In this case the floating interest rate used is
     * the interpolated rate, and no other rate will be used. 
     * The payment will  occur in day period days from the 
     * unadjustedEndDate; adjusted using rules specified in super.
     * 
     * @return true if this period represents a full interest payment period.
     */
     public boolean isFullInterestPayment();

     /**
     * The payment date that the interest accrued will be paid on. If the payment date
     * is null and the interestPaymentAmount is null, the the interest paid will be the
     * exact amount of interest accrued. If the payment date is not null then the interest
     * paid is the calculated floating interest rate + the interestPaymentAmount
     * 
     * @return the payment date for the partial period interest.
     */
     public IdcDate getPaymentDate();


     /**
      * Returns  an InterpolationCalculator that will be used to calculate percentages
      * to be used when interpolating the corresponding floatign rates.
      * 
      * @return the calculator used to determine percentages when interpolating 
      */   
     public Calculator getInterpolationCalculator();

    /**
     * Sets the fixed interest rate object to be used for calculating accrued interest for 
     * this period. If the FixedRate is specified but a fixed amount is null 
     * then the amount will be calculated from the fixed rate and the 
     * unadjustedDates in the super class.
     *
     * @param fixedRate a corresponding FixedInterestRate
     */
     public void  setFixedInterestRate(FixedInterestRate fixedRate);

     
    /**
     * Sets the interest payment amount for the period. This value can be either
     * null or one reflecting the amount of interest that will be one the 
     * specified paymentDate. If not null, tjhe interest payment used is this 
     * value and overrides all other amounts of interest calculated for this
     * period.
     * 
     * @param fixedAmount the fixed payment amount as a Double (not a primitive double)
     */
     public void setInterestPaymentAmount(Double fixedAmount);

     
     

    /**
     * Set the floating interest rate parameters for calculating the floating
     * interest accrued for the partial period.
     * 
     * @param fltRate the corresponding floating interest rate paramters
     */
     public void setFloatingInterestRate(FloatingInterestRate fltRate);
        
    /**
     * Sets the payment date that the interest accrued will be paid on. If the payment date
     * is null and the interestPaymentAmount is null, the the interest paid will be the
     * exact amount of interest accrued. If the payment date is not null then the interest
     * paid is the calculated floating interest rate + the interestPaymentAmount
     * 
     * @param paymentDate the payment date for the partial period interest.
     */
     public void setPaymentDate(IdcDate paymentDate);

     
    /**
     * An InterpolationCalculator that will be used to calculate percentages
     * to be used *in interpolating the corresponding floating rates.
     * 
     * @param interpCalculator the calculator used to determine percentages when interpolating 
     */   
     public void setInterpolationCalculator(Calculator interpCalculator);

    /**
     * If true this period is calculate as a full payment period instead
     * of a partial payment period. This means that if the payment amount is 
     * zero then the interest paid should be the amount that accrued for the
     * period. The floating interest rate calculator will be interpolated.
     * 
     */
    public void setFullInterestPayment(boolean flag);

}
