package com.galtaren.finance.financialEvent;

/**
 *  Defines a financial event relating to an interest payment representing a grouping of one or more interest calculation periods.
 *
 */

public interface InterestPaymentEvent extends PaymentEvent
{
/**
 *  Returns the interest calculations included in this payment event.
 *
 */
public java.util.Collection getInterestCalculationEvents();
/**
 *  What percentage of the paying amount will be paid out interest for this scheduled payment.
 *
 */
public double getInterestPaymentPercentage();
/**
 *  Sets the percentage of the paying amount that will be paid as interest for this scheduled payment.
 *
 */
public void setInterestPaymentPercentage(double interestPaymentPercentage);
/**
 *  Returns the last calculation date for this payment event.
 *
 */
public com.galtaren.time.IdcDate getCalculationDate();
/**
 *  Returns the first interest calculation event in the payment.
 *
 */
public com.galtaren.finance.financialEvent.InterestCalculationEvent getFirstCalculationEvent();
/**
 *  Returns the last interest calculation event in the payment.
 *
 */
public com.galtaren.finance.financialEvent.InterestCalculationEvent getLastCalculationEvent();
/**
 *  Returns the principal payment event on top of which the interest is paid.
 */
public com.galtaren.finance.financialEvent.PrincipalPaymentEvent getPrincipalPaymentEvent();
/**
 *  Sets the last calculation date for this payment event.
 */
public void setCalculationDate(com.galtaren.time.IdcDate calculationDate);
/**
 *  Sets the first interest calculation event in the payment.
 *
 */
public void setFirstCalculationEvent(InterestCalculationEvent firstCalculationEvent);
/**
 *  Sets the last interest calculation event in the payment.
 *
 */
public void setLastCalculationEvent(InterestCalculationEvent lastCalculationEvent);
/**
 *  Sets the principal payment event at which the interest is paid atop.
 */
public void setPrincipalPaymentEvent(PrincipalPaymentEvent principalPaymentEvent);
/**
 *  The rounding to be used on the calculated interest payment.
 *
 */
public int getRoundingType();
/**
 *  The rounding to be used on the calculated interest payment.
 *
 */
public void setRoundingType(int type);
/**
 *  An optional amortization schedule which the interest for this payment is to be calculated against 
 *  with respect to custom balances or principal amounts during the life of the schedule events.
 *
 */
public AmortizationSchedule getAmortizationSchedule();
/**
 *  An optional amortization schedule which the interest for this payment is to be calculated against 
 *  with respect to custom balances or principal amounts during the life of the schedule events.
 *
 */
public void setAmortizationSchedule(AmortizationSchedule schedule);
/**
 *  Generating an interest payment event prior to the calculation and processing of the interest. The 
 *  calculation event will be used for this coupon; this calculatedAmount is stored on this event to be 
 *  maintained at it's settlement date.
 *
 */
public Double getCalculatedAmount();
/**
 *  Generating an interest payment event prior to the calculation and processing of the interest. The 
 *  calculation event will be used for this coupon; this calculatedAmount is stored on this event to be 
 *  maintained at it's settlement date.
 *
 */
public void setCalculatedAmount(Double amount);
}
