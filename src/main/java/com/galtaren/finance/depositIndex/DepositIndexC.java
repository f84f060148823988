package com.galtaren.finance.depositIndex;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.interestRateIndex.InterestRateIndexC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

 @SuppressWarnings("serial")
public class DepositIndexC extends InterestRateIndexC implements DepositIndex
{
 	private DatePeriod term;

 	/**
 	 * Both flags default to true, so a new index counts short terms in business days and adjusts
 	 * end dates.
 	 */
 	private boolean termSpecifiedInBusinessDays = true;

 	private boolean endDateAdjusted = true;

 	private BusinessCalendar paymentCalendar;
/**
 * Get the forecast start date. For a deposit, the forecast start date is
 * equal to the settlement date.
 */
public IdcDate getForecastBeginDate(IdcDate aQuoteDate) {
  // Forecast begin is the settlement date for the quote date.
  return getSettlementDate(aQuoteDate);
}
/**
 * This is the date through which the interest rate is forecasted and the
 * forecast rate is applied to.  For a deposit, the forecast end date is
 * equal to start date plus the term, counted either in business days or
 * in calendar days.  In the calendar day case, if the end date is to be
 * adjusted, it is moved to a business day of the payment calendar.
 */
public IdcDate getForecastEndDate(IdcDate aForecastBeginDate)
{
	// Term and payment calendar must be set before calling; otherwise a NullPointerException
	// results.
	return (isForecastEndDateComputedUsingBusinessDays()) ?
		getForecastEndDateUsingBusinessDays(aForecastBeginDate) :
		getForecastEndDateUsingCalendarDays(aForecastBeginDate);
}
/**
 * Get the forecast end date computed using business days.
 */
protected IdcDate getForecastEndDateUsingBusinessDays(IdcDate aForecastBeginDate)
{
	// Only the day part of the term is used; the months are zero whenever this path is chosen.
	return getPaymentCalendar().addBusinessDays(getTerm().getDays(), 
		aForecastBeginDate);
}
/**
 * Get the forecast end date computed using calendar days.
 */
protected IdcDate getForecastEndDateUsingCalendarDays(IdcDate aForecastBeginDate)
{
	// A term of 1 month from 15 March gives 15 April before any adjustment.
	IdcDate anUnrolledBeginDate = aForecastBeginDate.addDatePeriod(getTerm());

	return isEndDateAdjusted() ? 
		getPaymentCalendar().businessDateFor(anUnrolledBeginDate) : 
		anUnrolledBeginDate;
}

public IdcDate getMaturityDateForSettlementDate(IdcDate aDate)
{
   // Unlike the forecast end date, the maturity date is always passed through settlementDateFor,
   // whatever the flags say.
   return getPaymentCalendar().settlementDateFor(
                          aDate.addDatePeriod(getTerm()));
}
public BusinessCalendar getPaymentCalendar()
{
  return paymentCalendar;
}
public DatePeriod getTerm()
{
   return this.term;
}
public boolean isEndDateAdjusted()
{
   return this.endDateAdjusted;
}
/**
 * Answer if the forecast end date is to be computed using business days.
 */
protected boolean isForecastEndDateComputedUsingBusinessDays()
{
	// Any term with months uses calendar days, even if the business-day flag is set.
	return ((getTerm().getMonths() == 0) && isTermSpecifiedInBusinessDays());
}

public boolean isTermSpecifiedInBusinessDays()
{
   return this.termSpecifiedInBusinessDays;
}
public void setEndDateAdjusted(boolean aBoolean)
{
  endDateAdjusted = aBoolean;
}
public void setPaymentCalendar(BusinessCalendar newPaymentCalendar)
{
  paymentCalendar = newPaymentCalendar;
}
public void setTerm(DatePeriod newTerm)
{
	this.term = newTerm;
}
public void setTermSpecifiedInBusinessDays(boolean aBoolean)
{
	this.termSpecifiedInBusinessDays = aBoolean;
}
}
