package com.galtaren.broker.sort;

import com.galtaren.finance.calculator.CalculatorC;

/**
 * Abstract base Calculator for PriceSorter implementations.
 */
public abstract class PriceSorterC extends CalculatorC implements PriceSorter {
}
