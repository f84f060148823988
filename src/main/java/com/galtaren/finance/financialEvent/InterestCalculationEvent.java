package com.galtaren.finance.financialEvent;

import com.galtaren.finance.amortization.NotionalCalculator;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.interestRate.CompoundInterestRateCalculator;
import com.galtaren.finance.interestRate.FixedInterestRate;

/**
 *  Defines a financial event which represents a specified principal amount accruing interest.
 *
 */

public interface InterestCalculationEvent extends PriceableEvent
{
/**
 *  Returns the amortization schedule governing this interest calculation period which determines
 *  the accruing principal amount.
 *
 */
public AmortizationSchedule getAmortizationSchedule();
/**
 *  Returns the calculation period day count convention.
 *
 */
public DayCount getCalculationPeriodDayCount();
/**
 *  Returns the originating schedule's day count convention.
 *
 */
public DayCount getDayCount();
/**
 *  Returns the calculation period day count fraction.
 *
 */
public double getCalculationPeriodDayCountFraction();
/**
 *  Returns the calculation period day count fraction.
 *
 */
public double getDayCountFraction();
/**
 *  Returns the FixedInterestRate governing the interest paid for this calculation period.
 *
 */
public FixedInterestRate getFixedInterestRate();
/**
 *  Returns the InterestRateCalculationEvent governing the interest paid for this calculation period.
 *
 */
public InterestRateCalculationEvent getInterestRateCalculationEvent();
/**
 *  Returns a non null value if this event is for a fixed amount interest calculation.
 *
 */
public Double getPrincipalBalanceAmount();
/**
 *  Returns a non null value if this event is for a fixed amount interest calculation.
 *
 */
public Double getPrincipalAmount();
/**
 *  Returns the outstanding notional/principal amount for a loan for the duration of this interest
 *  calculation event.
 *
 */
public double getNotionalAmount();
/**
 *  Returns true if this event is for a compounding calculation.
 *
 */
public boolean isForCompounding();
/**
 *  Sets the amortization schedule governing the balance.
 *
 */
public void setAmortizationSchedule(AmortizationSchedule schedule);
/**
 *  Sets the calculation period day count convention.
 *
 */
public void setCalculationPeriodDayCount(DayCount calculationPeriodDayCount);
/**
 *  Sets the day count convention.
 *
 */
public void setDayCount(DayCount dayCount);
/**
 *  Sets the calculation period day count fraction.
 *
 */
public void setCalculationPeriodDayCountFraction(double calculationPeriodDayCountFraction);
/**
 *  Sets the day count fraction.
 *
 */
public void setDayCountFraction(double dayCountFraction);
/**
 *  Sets the FixedInterestRate governing the interest paid for this calculation period.
 *
 */
public void setFixedInterestRate(FixedInterestRate fixedRate);
/**
 *  Sets if this event is for compounding.
 *
 */
public void setForCompounding(boolean isForCompounding);
/**
 *  Sets the calculation event governing the interest paid for this calculation period.
 *
 */
public void setInterestRateCalculationEvent(InterestRateCalculationEvent interestRateCalculationEvent);
/**
 *  Optional.  If specified, specifies a fixed balance to apply to this interest calculation event.
 *
 */
public void setPrincipalBalanceAmount(Double amount);
/**
 *  Optional.  If specified, specifies a fixed amount to apply to this interest calculation event.
 *
 */
public void setPrincipalAmount(Double amount);

/**
 *  The calculation date of this calculation event.
 *
 */
public com.galtaren.time.IdcDate getCalculationDate ();
/**
 *  If this is a compounding calcuation event, this is the resulting compounded interest amount.  If the
 *  amount was calculated on a floating basis, it is the resulting value generated from each previous
 *  interest rate calculation event whose daycount is used as the compounding daycount weight.
 *
 */
public double getCompoundedInterestAmount ();
/**
 *  A spread to be added to either the fixed or calculated rate.
 *
 */
public double getCompoundingSpread ();
/**
 *  The type of compounding to be used when calculating interest based on the specified rate.
 *
 */
public char getCompoundingType ();
/**
 *  The first amortization event used for this calculation event.
 */
public com.galtaren.finance.financialEvent.PrincipalPaymentEvent getFirstAmortizationEvent ();
/**
 *  The amount of interest to be paid for this event.
 */
public double getInterestPaymentAmount ();
/**
 *  The last amortization event used for this calculation event.
 *
 */
public com.galtaren.finance.financialEvent.PrincipalPaymentEvent getLastAmortizationEvent ();
/**
 *  The payment instrument for the interest payment.
 */
public com.galtaren.finance.instrument.Instrument getPaymentInstrument ();
/**
 *  If this is a floating calculated rate, this will be set to true.
 *
 */
public boolean isFloating ();
/**
 *  Sets the calculation date of this calculation event.
 *
 */
public void setCalculationDate (com.galtaren.time.IdcDate calculationDate);
/**
 *  Sets the resulting compounded interest amount.
 *
 */
public void setCompoundedInterestAmount (double compoundedInterestAmount);
/**
 *  A spread to be added to either the fixed or calculated rate.
 *
 */
public void setCompoundingSpread (double compoundingSpread);
/**
 *  The type of compounding to be used when calculating interest based on the specified rate.
 *
 */
public void setCompoundingType (char compoundingType);
/**
 *  The first amortization event used for this calculation event.
 *
 */
public void setFirstAmortizationEvent (com.galtaren.finance.financialEvent.PrincipalPaymentEvent firstAmortizationEvent);
/**
 *  The amount of interest to be paid for this event.
 *
 */
public void setInterestPaymentAmount (double interestPaymentAmount);
/**
 *  If this is a floating calculated rate, this will be set to true.
 *
 */
public void setFloating (boolean isFloating);
/**
 *  The last amortization event used for this calculation event.
 *
 */
public void setLastAmortizationEvent (com.galtaren.finance.financialEvent.PrincipalPaymentEvent lastAmortizationEvent);
/**
 *  The payment instrument for the interest payment.
 *
 */
public void setPaymentInstrument (com.galtaren.finance.instrument.Instrument paymentInstrument);

/**
 * Returns true if this Event has been calculated.
 *
 */
public boolean isCalculated();

/**
 * Sets if this Event has been calculated.
 *
 */
public void setCalculated (boolean isCalculatedFlag);

/**
 * Calculator used to derive the notional for this event; stored lazily like the other references.
 */
public NotionalCalculator getNotionalCalculator();

public void setNotionalCalculator(NotionalCalculator notionalCalc);

/**
 * Calculator used when this event is for compounding.
 */
public CompoundInterestRateCalculator getCompoundInterestRateCalculator();

public void setCompoundInterestRateCalculator(CompoundInterestRateCalculator calc);

}
