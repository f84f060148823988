/*
 * Plain holder for the settings of a stub (partial) interest period: a fixed or floating rate, an
 * optional overriding payment amount, a payment date, a full-payment flag and an interpolation
 * calculator. Every accessor reads or writes its field directly with no validation; only the
 * calculator sits in a ValueHolder, which its getter and setter unwrap.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.FloatingInterestRate;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class represents the interface of calculating and building a stub
 * for a fixed interest accural period.
 *
 */
public class StubPeriodPaymentParametersC extends FinancialEventParametersC implements StubPeriodPaymentParameters
{
     private FloatingInterestRate floatingInterestRate = null;
     private FixedInterestRate fixedInterestRate = null;
     /**
      * Boxed so that null can mean no amount was given, distinct from an amount of 0.0.
      */
     private Double interestPaymentAmount = null;
     private IdcDate paymentDate = null;
     /**
      * Defaults to false, so the period is treated as partial unless set otherwise.
      */
     private boolean fullInterestPayment =  false;
     /**
      * Starts as an empty ValueHolder, so getInterpolationCalculator returns null until a
      * calculator is set.
      */
     private ValueHolderInterface interpolationCalculator = new ValueHolder();

public FixedInterestRate getFixedInterestRate() {
	return fixedInterestRate;
}

public Double getInterestPaymentAmount() {
	return interestPaymentAmount;
}

public FloatingInterestRate getFloatingInterestRate() {
	return floatingInterestRate;
}

public IdcDate getPaymentDate() {
	return paymentDate;
}

public Calculator getInterpolationCalculator() {
	return (Calculator)interpolationCalculator.getValue();
}

public void setFixedInterestRate(FixedInterestRate fixedRate) {
	fixedInterestRate = fixedRate;
}

public void setInterestPaymentAmount(Double fixedAmount) {
	interestPaymentAmount = fixedAmount;
}

public void setPaymentDate(IdcDate paymentDate) {
	this.paymentDate = paymentDate;
}

public void setFloatingInterestRate(FloatingInterestRate fltRate) {
	floatingInterestRate = fltRate;
}

public void setInterpolationCalculator(Calculator interpCalculator) {
	interpolationCalculator.setValue(interpCalculator);
}

public boolean isFullInterestPayment() {
	return fullInterestPayment;
}

public void setFullInterestPayment(boolean flag) {
	fullInterestPayment= flag;
}
}
