/*
 * Abstract base joining CalculatorC and ExpiryTimeCalculator, so each subclass supplies only
 * calcExpirationTime.
 */
package com.galtaren.finance.dealing.calculator;

import com.galtaren.finance.calculator.CalculatorC;

public abstract class ExpiryTimeCalculatorC extends CalculatorC implements ExpiryTimeCalculator {
}
