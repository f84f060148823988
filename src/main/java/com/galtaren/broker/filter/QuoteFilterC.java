package com.galtaren.broker.filter;

import com.galtaren.finance.calculator.CalculatorC;

/**
 * This is a convenience implementation of the QuoteFilter interface. It can be used as 
 * base for all quote filter implementations. 
 * 
 */

public abstract class QuoteFilterC extends CalculatorC implements QuoteFilter
{
}
