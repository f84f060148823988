/*
 * Holds a seasoned swap index's payment and calculation date rules and its payment calendar.
 * Maturity dates come from the maturity term inherited from SwapIndexC together with the payment
 * calendar. The term is read from the payment date rule. Forecast begin and end dates are not
 * supported.
 */
package com.galtaren.finance.swapIndex;

import com.galtaren.exception.IdcUnimplementedMethodException;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.dateGeneration.PeriodicDateRule;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Concrete superclass for seasoned swap indices.
 */
public class ParSwapIndexC extends SwapIndexC implements ParSwapIndex {

  /**
   * Both date rules sit in EclipseLink value holders, so their getters unwrap with getValue() and
   * cast, while the calendar is a plain field.
   */
  private ValueHolderInterface paymentDateRule = new ValueHolder();
  private ValueHolderInterface calculationDateRule = new ValueHolder();
  private BusinessCalendar paymentCalendar;

public DateRule getCalculationDateRule() {
	return (DateRule)calculationDateRule.getValue();
}

/**
 * @return com.galtaren.time.IdcDate
 * @param settlementDate com.galtaren.time.IdcDate
 */
public IdcDate getMaturityDateForSettlementDate(IdcDate settlementDate) {
	// Adds the maturity term to the settlement date, then passes the result to the payment
	// calendar's settlementDateFor; a null calendar throws NullPointerException.
	return getPaymentCalendar().settlementDateFor(settlementDate.addDatePeriod(getMaturityTerm()));
}

public BusinessCalendar getPaymentCalendar() {
	return paymentCalendar;
}

public DateRule getPaymentDateRule() {
	return (DateRule)paymentDateRule.getValue();
}

public DatePeriod getTerm() {
	DateRule dateRule = getPaymentDateRule();
	// Only a PeriodicDateRule carries a period, so any other rule type, or an unset rule, yields a
	// null term.
	return (dateRule instanceof PeriodicDateRule) ?
		((PeriodicDateRule)dateRule).getDatePeriod() : null;
}

public void setCalculationDateRule(DateRule newCalculationDateRule) {
	calculationDateRule.setValue(newCalculationDateRule);
}

public void setPaymentCalendar(BusinessCalendar newCalendar) {
	paymentCalendar = newCalendar;
}

public void setPaymentDateRule(DateRule newPaymentDateRule) {
	paymentDateRule.setValue(newPaymentDateRule);
}


 /**
  * Both forecast date methods always throw IdcUnimplementedMethodException.
  */
 public IdcDate getForecastEndDate(IdcDate quoteDate){
         throw new IdcUnimplementedMethodException("ParSwapIndex.getForecastEndDate");
   }


public IdcDate getForecastBeginDate(IdcDate quoteDate){
        throw new IdcUnimplementedMethodException("ParSwapIndex.getForecastBeginDate");
}


}
