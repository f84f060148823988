package com.galtaren.finance.financialEvent;

import com.galtaren.finance.amortization.NotionalCalculator;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRate.CompoundInterestRateCalculator;
import com.galtaren.finance.interestRate.FixedInterestRate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 *  Implements a financial event which represents a specified principal amount accruing interest at a specified fixed
 *  interest rate for a given time period.
 *
 */

public class InterestCalculationEventC extends PriceableEventC implements InterestCalculationEvent
{
 /**
  * References held in value holders so the persistence layer can load them lazily; each getter
  * reads through getValue and each setter writes through setValue, never replacing the holder
  * itself.
  */
 private ValueHolderInterface amortizationSchedule;
 private boolean isFloating;
 private boolean isForCompounding;
 private boolean isCalculated;
 private ValueHolderInterface dayCount;
 private ValueHolderInterface interestRateCalculationEvent;
 private ValueHolderInterface paymentInstrument;
 private ValueHolderInterface lastAmortizationEvent;
 private ValueHolderInterface firstAmortizationEvent;
 private ValueHolderInterface notionalCalculator;
 
 /**
  * Fixed rate and principal amount are null until set; a null principal amount means the notional
  * comes from the amortization schedule.
  */
 private FixedInterestRate fixedRate;
 private Double principalAmount;
 private com.galtaren.time.IdcDate calculationDate;
 /**
  * Single field backs both the day count fraction and the calculation period day count fraction
  * accessors, so setting either changes both.
  */
 private double dayCountFraction;
 private double compoundedInterestAmount;
 //For compounding instruments, this spread can be added to either the fixed or calculated
 //rate when determining the compounding rate for this calculation event.
 private double compoundingSpread;
 private double interestPaymentAmount;
 //Defaults to 'F'.
 private char compoundingType;
 
private ValueHolderInterface compoundInterestRateCalculator;
/**
 *  Default constructor.
 *
 */
public InterestCalculationEventC()
{
	// Every value holder must be created here, since the accessors dereference them without a null
	// check.
	super();
	interestRateCalculationEvent = new ValueHolder();
	amortizationSchedule = new ValueHolder();
	paymentInstrument = new ValueHolder();
	firstAmortizationEvent = new ValueHolder();
	lastAmortizationEvent = new ValueHolder();
	notionalCalculator = new ValueHolder();
	compoundInterestRateCalculator = new ValueHolder();
	fixedRate = null;
	principalAmount = null;
	dayCountFraction = 0.0;
	isForCompounding = false;
	// One holder backs both the day count and the calculation period day count accessors, so they
	// always return the same object.
	dayCount = new ValueHolder();
	compoundingType = 'F';
}
/**
 *  Returns the amortization schedule for this event.
 */
public AmortizationSchedule getAmortizationSchedule()
{
	return (AmortizationSchedule) amortizationSchedule.getValue();
}
/**
 *  Returns the calculation period day count convention.
 *
 */
public com.galtaren.finance.dayCount.DayCount getCalculationPeriodDayCount()
{
	return (com.galtaren.finance.dayCount.DayCount) dayCount.getValue();
}
/**
 *  Returns the originating schedule's day count convention.
 *
 */
public com.galtaren.finance.dayCount.DayCount getDayCount()
{
	return (com.galtaren.finance.dayCount.DayCount) dayCount.getValue();
}
/**
 *  Returns the calculation period day count fraction.
 *
 */
public double getCalculationPeriodDayCountFraction()
{
	return dayCountFraction;
}
/**
 *  Returns the calculation period day count fraction.
 *
 */
public double getDayCountFraction()
{
	return dayCountFraction;
}
/**
 *  Returns the calculation rate.
 */
public FixedInterestRate getFixedInterestRate()
{
	return fixedRate;
}
/**
 *  Returns the InterestRateCalculationEvent governing the interest paid for this calculation period.
 *
 */
public InterestRateCalculationEvent getInterestRateCalculationEvent()
{
	return (InterestRateCalculationEvent) interestRateCalculationEvent.getValue();
}
/**
 *  Returns a non null value if this event is for a fixed amount interest calculation.
 *
 */
public Double getPrincipalBalanceAmount()
{
	return principalAmount;
}
/**
 *  Returns a non null value if this event is for a fixed amount interest calculation.
 *
 */
public Double getPrincipalAmount()
{
	return principalAmount;
}
/**
 *  Returns the outstanding notional/principal amount for a loan for the duration of this interest
 *  calculation event.
 *
 */
public double getNotionalAmount()
{
	// An explicit principal amount takes precedence over the schedule; for example 1,000,000.0 set
	// here is returned even when a schedule is attached.
	if (principalAmount != null) return principalAmount.doubleValue();

	AmortizationSchedule schedule = getAmortizationSchedule();
	// Without a schedule the notional is 0; otherwise it is the schedule's outstanding balance on
	// this event's begin date.
	double returnPrinAmount = schedule != null ? schedule.getOutstandingBalanceAmount(getBeginDate()) : 0;
	return returnPrinAmount;
}

/**
 * Falls back to the containing event's payment instrument only when there is no schedule; the cast
 * assumes the container is a PaymentEvent.
 */
protected Instrument getPrincipalInstrument()
{
	Instrument instrument=null;
	AmortizationSchedule schedule=getAmortizationSchedule();
	
	if(schedule!=null)
		instrument=schedule.getPrincipalInstrument();
	else 
	{
		PaymentEvent paymentEvent=(PaymentEvent) this.getContainingFinancialEvent();
		if(paymentEvent!=null)
			instrument=paymentEvent.getPaymentInstrument();
	}
	return instrument;
}

public boolean isForCompounding()
{
	return isForCompounding;
}
/**
 *  Sets the amortization schedule for this event.
  *
 */
public void setAmortizationSchedule(AmortizationSchedule schedule)
{
	amortizationSchedule.setValue(schedule);
	
	// A null schedule clears only the schedule; first and last amortization events keep their
	// earlier values.
	if (schedule == null) return;

    // Set the last and first amortization events from the amortization schedule that apply to this event.
    PrincipalPaymentEvent amortizationEvent = (PrincipalPaymentEvent)schedule.getFirstContainedEvent();
    // Walks forward so the first amortization event ends up as the latest one beginning on or
    // before this event's begin date. Begin dates of Jan 1, Apr 1 and Jul 1 with a May 15 begin
    // give Apr 1.
    while ((amortizationEvent != null) && (!amortizationEvent.getBeginDate().isLaterThan(getBeginDate())))
    {
       setFirstAmortizationEvent(amortizationEvent);
       amortizationEvent = (PrincipalPaymentEvent)amortizationEvent.getNextEvent();
    }
    amortizationEvent = (PrincipalPaymentEvent)schedule.getLastContainedEvent();
    // Walks backward so the last amortization event ends up as the earliest one ending on or after
    // this event's end date. If none qualifies the previous value is left unchanged.
    while ((amortizationEvent != null) && (!amortizationEvent.getEndDate().isEarlierThan(getEndDate())))
    {
       setLastAmortizationEvent(amortizationEvent);
       amortizationEvent = (PrincipalPaymentEvent)amortizationEvent.getPrevEvent();
    }

}
/**
 *  Sets the calculation period day count convention.
 *
 */
public void setCalculationPeriodDayCount(com.galtaren.finance.dayCount.DayCount calculationPeriodDayCount)
{
	dayCount.setValue(calculationPeriodDayCount);
}
/**
 *  Sets the day count convention.
 *
 */
public void setDayCount(com.galtaren.finance.dayCount.DayCount dayCount)
{
	this.dayCount.setValue(dayCount);
}
/**
 *  Sets the calculation period day count fraction.
 *
 */
public void setCalculationPeriodDayCountFraction(double calculationPeriodDayCountFraction)
{
	dayCountFraction = calculationPeriodDayCountFraction;
}
/**
 *  Sets the day count fraction.
 *
 */
public void setDayCountFraction(double dayCountFraction)
{
	this.dayCountFraction = dayCountFraction;
}
/**
 *  Sets the FixedInterestRate governing the interest paid for this calculation period.
 *
 */
public void setFixedInterestRate(FixedInterestRate fixedRate)
{
	this.fixedRate = fixedRate;
}
/**
 *  Sets if this event is for compounding.
 *
 */
public void setForCompounding(boolean isForCompounding)
{
	this.isForCompounding = isForCompounding;
}
/**
 *  Sets the calculation event governing the interest paid for this calculation period.
 *
 */
public void setInterestRateCalculationEvent(InterestRateCalculationEvent calculationEvent)
{
	// Switch containing financial event over to run through this event instead.
	InterestRateCalculationEvent oldEvent = getInterestRateCalculationEvent();
	// The old rate event is detached and removed from the contained events before the new one is
	// attached, so this event never contains both.
	if (oldEvent != null)
	{
		oldEvent.setContainingFinancialEvent(null);
		getContainedFinancialEvents().remove(oldEvent);
	}
	if (calculationEvent != null)
	{
		// The new event points back to this event before being stored and added to the contained
		// events, keeping both sides of the link in step.
		calculationEvent.setContainingFinancialEvent(this);
	}

	interestRateCalculationEvent.setValue(calculationEvent);

	if (calculationEvent != null)
	{
		getContainedFinancialEvents().add(calculationEvent);
	}
}
/**
 *  Optional.  If specified, specifies a principal balance to apply to this interest calculation event.
 *
 */
public void setPrincipalBalanceAmount(Double amount)
{
	// Shares its field with setPrincipalAmount, so the balance and the principal amount are the
	// same value.
	principalAmount = amount;
}
/**
 *  Optional.  If specified, specifies a principal amount to apply to this interest calculation event.
 *
 */
public void setPrincipalAmount(Double amount)
{
	principalAmount = amount;
}
/**
 *  The calculation date of this calculation event.
 *
 */
public com.galtaren.time.IdcDate getCalculationDate ()
{
	return calculationDate;
}
/**
 *  If this is a compounding calcuation event, this is the resulting compounded interest amount.  If the
 *  amount was calculated on a floating basis, it is the resulting value generated from each previous
 *  interest rate calculation event whose daycount is used as the compounding daycount weight.
 *
 */
public double getCompoundedInterestAmount ()
{
	return compoundedInterestAmount;
}
/**
 *  A spread to be added to either the fixed or calculated rate.
 *
 */
public double getCompoundingSpread ()
{
	return compoundingSpread;
}
/**
 *  The type of compounding to be used when calculating interest based on the specified rate.
 *
 */
public char getCompoundingType ()
{
	return compoundingType;
}
/**
 *  The first amortization event used for this calculation event.
 */
public PrincipalPaymentEvent getFirstAmortizationEvent ()
{
	return (PrincipalPaymentEvent) firstAmortizationEvent.getValue();
}
/**
 *  The amount of interest to be paid for this event.
 */
public double getInterestPaymentAmount ()
{
	return interestPaymentAmount;
}
/**
 *  The last amortization event used for this calculation event.
 *
 */
public PrincipalPaymentEvent getLastAmortizationEvent ()
{
	return (PrincipalPaymentEvent) lastAmortizationEvent.getValue();
}
/**
 *  The payment instrument for the interest payment.
 */
public Instrument getPaymentInstrument ()
{
	return (Instrument) paymentInstrument.getValue();
}
/**
 *  If this is a floating calculated rate, this will be set to true.
 *
 */
public boolean isFloating ()
{
	return isFloating;
}
/**
 *  Sets the calculation date of this calculation event.
 *
 */
public void setCalculationDate (com.galtaren.time.IdcDate newCalculationDate)
{
	calculationDate = newCalculationDate;
}
/**
 *  Sets the resulting compounded interest amount. 
 *
 */
public void setCompoundedInterestAmount (double newCompoundedInterestAmount)
{
	compoundedInterestAmount = newCompoundedInterestAmount;
}
/**
 *  A spread to be added to either the fixed or calculated rate.
 *
 */
public void setCompoundingSpread (double newCompoundingSpread)
{
	compoundingSpread = newCompoundingSpread;
}
/**
 *  The type of compounding to be used when calculating interest based on the specified rate.
 *
 */
public void setCompoundingType (char newCompoundingType)
{
	compoundingType = newCompoundingType;
}
/**
 *  The first amortization event used for this calculation event.
 *
 */
public void setFirstAmortizationEvent (PrincipalPaymentEvent newFirstAmortizationEvent)
{
	firstAmortizationEvent.setValue(newFirstAmortizationEvent);
}
/**
 *  The amount of interest to be paid for this event.
 *
 */
public void setInterestPaymentAmount (double newInterestPaymentAmount)
{
	interestPaymentAmount = newInterestPaymentAmount;
}
/**
 *  If this is a floating calculated rate, this will be set to true.
 *
 */
public void setFloating (boolean newIsFloating)
{
	isFloating = newIsFloating;
}
/**
 *  The last amortization event used for this calculation event.
 *
 */
public void setLastAmortizationEvent (PrincipalPaymentEvent newLastAmortizationEvent)
{
	lastAmortizationEvent.setValue(newLastAmortizationEvent);
}
/**
 *  The payment instrument for the interest payment.
 *
 */
public void setPaymentInstrument (Instrument newPaymentInstrument)
{
	paymentInstrument.setValue(newPaymentInstrument);
}
public boolean isCalculated()
{
	return isCalculated;
}
public void setCalculated(boolean isCalculatedFlag)
{
	isCalculated = isCalculatedFlag;
}
public NotionalCalculator getNotionalCalculator()
{
	return (NotionalCalculator) notionalCalculator.getValue();
}
public void setNotionalCalculator(NotionalCalculator notionalCalc) 
{
	notionalCalculator.setValue(notionalCalc);
}

public CompoundInterestRateCalculator getCompoundInterestRateCalculator() 
{
	return (CompoundInterestRateCalculator) compoundInterestRateCalculator.getValue();
}
public void setCompoundInterestRateCalculator(CompoundInterestRateCalculator calc) 
{
	compoundInterestRateCalculator.setValue(calc);	
}
}
