package com.galtaren.finance.calculator;

import com.galtaren.classification.HierarchicalClassificationC;

/**
 * Holds the Calculator classification.
 */
public class CalculatorClassificationC extends HierarchicalClassificationC implements CalculatorClassification {}
