/*
 * Contract for calculators that set the payment amounts on an amortization schedule's events,
 * extending the general calculator contract.
 */
package com.galtaren.finance.amortization;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.financialEvent.AmortizationSchedule;

/**
 * Interfaces for all amortization calculator objects
 */

public interface AmortizationCalculator extends Calculator {

	
  void setPaymentAmounts(AmortizationSchedule Schedule);


}
