package com.galtaren.finance.dateGeneration;

/**
 * <code>ExDividendDateCalculatorNone</code> is calendar to be used
 * with any instruments that have no ex-dividend periods.
 *
 * @see         com.galtaren.finance.calculator
 */
public interface ExDividendDateCalculatorNone extends ExDividendDateCalculator {
}
