/*
 * Marker for calculators used on option triggers; it adds no methods.
 */
package com.galtaren.finance.financialEvent;

import com.galtaren.finance.calculator.Calculator;

public interface OptionTriggerCalculator extends Calculator {

}
