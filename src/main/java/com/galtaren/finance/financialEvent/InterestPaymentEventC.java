package com.galtaren.finance.financialEvent;

import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 *  Implements a payment event which represents a given payment date for an interest payment which typically results from the
 *  payment of one or more interest rate calculation periods.
 */

public class InterestPaymentEventC extends PaymentEventC implements InterestPaymentEvent
{
 private double interestPaymentPercentage;
 private com.galtaren.time.IdcDate calculationDate;
 private ValueHolderInterface firstCalculationEvent;
 private ValueHolderInterface lastCalculationEvent;
 private ValueHolderInterface principalPaymentEvent;
 private ValueHolderInterface amortizationSchedule;
 private int roundingType;
 private Double calculatedAmount;
/**
 *  Default constructor.
 *
 */
public InterestPaymentEventC()
{
	super();
	// Defaults to 1.0, which the factory also sets on creation.
	interestPaymentPercentage = 1.0;
	calculationDate = null;
	firstCalculationEvent = new ValueHolder();
	lastCalculationEvent = new ValueHolder();
	principalPaymentEvent = new ValueHolder();
	// Default rounding type is 4; its meaning is defined by whoever reads it.
	roundingType = 4;
	amortizationSchedule = new ValueHolder();
	// Null means no amount has been stored ahead of calculation.
	calculatedAmount = null;
}
/**
 *  Returns the interest calculations included in this payment event.
 *
 */
public java.util.Collection getInterestCalculationEvents()
{
	// Interest calculation events are the contained financial events of this payment; no filtering
	// by type is done.
	return super.getContainedFinancialEvents();
}
/**
 *  Sets the interest calculation events included in this payment event.
 *
 */
public void setInterestCalculationEvents(java.util.Collection events)
{
	setContainedFinancialEvents(events);

	// A null or empty collection still replaces the contained events but leaves the first and last
	// events and the calculation date unchanged.
	if (events == null || events.isEmpty()) return;

	// Take the first and last calculation events and the calculation date of the last one.
    InterestCalculationEvent[] calcEvents = new InterestCalculationEvent[0];
    // Every element must be an InterestCalculationEvent or the array store fails. First and last
    // follow the collection's iteration order, not date order.
    calcEvents = (InterestCalculationEvent[])events.toArray(calcEvents);
	setFirstCalculationEvent(calcEvents[0]);
	setLastCalculationEvent(calcEvents[calcEvents.length-1]);
	// Taken from the last event, so the payment's calculation date is null when that event has
	// none.
	setCalculationDate(getLastCalculationEvent().getCalculationDate());
}
/**
 *  What percentage of the paying amount will be paid out interest for this scheduled payment.
 *
 */
public double getInterestPaymentPercentage()
{
	return interestPaymentPercentage;
}
/**
 *  Sets the percentage of the paying amount that will be paid as interest for this scheduled payment.
 *
 */
public void setInterestPaymentPercentage(double newInterestPaymentPercentage)
{
	interestPaymentPercentage = newInterestPaymentPercentage;
}
/**
 *  Returns the last calculation date for this payment event.
 *
 */
public IdcDate getCalculationDate()
{
	return calculationDate;
}
/**
 *  Returns the first interest calculation event in the payment.
 *
 */
public com.galtaren.finance.financialEvent.InterestCalculationEvent getFirstCalculationEvent()
{
	return (com.galtaren.finance.financialEvent.InterestCalculationEvent) firstCalculationEvent.getValue();
}
/**
 *  Returns the last interest calculation event in the payment.
 *
 */
public com.galtaren.finance.financialEvent.InterestCalculationEvent getLastCalculationEvent()
{
	return (com.galtaren.finance.financialEvent.InterestCalculationEvent) lastCalculationEvent.getValue();
}
/**
 *  Returns the principal payment event on top of which the interest is paid.
 */
public PrincipalPaymentEvent getPrincipalPaymentEvent()
{
	return (PrincipalPaymentEvent) principalPaymentEvent.getValue();
}
/**
 *  Sets the last calculation date for this payment event.
 */
public void setCalculationDate (IdcDate newCalculationDate)
{
	calculationDate = newCalculationDate;
}
/**
 *  Sets the first interest calculation event in the payment.
 *
 */
public void setFirstCalculationEvent (com.galtaren.finance.financialEvent.InterestCalculationEvent newFirstCalculationEvent)
{
	firstCalculationEvent.setValue(newFirstCalculationEvent);
}
/**
 *  Sets the last interest calculation event in the payment.
 *
 */
public void setLastCalculationEvent (com.galtaren.finance.financialEvent.InterestCalculationEvent newLastCalculationEvent)
{
	lastCalculationEvent.setValue(newLastCalculationEvent);
}
/**
 *  Sets the principal payment event at which the interest is paid atop.
 */
public void setPrincipalPaymentEvent (PrincipalPaymentEvent newPrincipalPaymentEvent)
{
	principalPaymentEvent.setValue(newPrincipalPaymentEvent);
}
/**
 *  The rounding to be used on the calculated interest payment.
 *
 */
public int getRoundingType()
{
	return roundingType;
}
/**
 *  The rounding to be used on the calculated interest payment.
 *
 */
public void setRoundingType(int type)
{
	roundingType = type;
}
/**
 *  An optional amortization schedule which the interest for this payment is to be calculated against 
 *  with respect to custom balances or principal amounts during the life of the schedule events.
 *
 */
public AmortizationSchedule getAmortizationSchedule()
{
	return (AmortizationSchedule) amortizationSchedule.getValue();
}
/**
 *  An optional amortization schedule which the interest for this payment is to be calculated against 
 *  with respect to custom balances or principal amounts during the life of the schedule events.
 *
 */
public void setAmortizationSchedule(AmortizationSchedule schedule)
{
	amortizationSchedule.setValue(schedule);
}
/**
 *  Generating an interest payment event prior to the calculation and processing of the interest. The 
 *  calculation event will be used for this coupon; this calculatedAmount is stored on this event to be 
 *  maintained at it's settlement date.
 *
 */
public Double getCalculatedAmount()
{
	return calculatedAmount;
}
/**
 *  Generating an interest payment event prior to the calculation and processing of the interest. The 
 *  calculation event will be used for this coupon; this calculatedAmount is stored on this event to be 
 *  maintained at it's settlement date.
 *
 */
public void setCalculatedAmount(Double amount)
{
	calculatedAmount = amount;
}
}
