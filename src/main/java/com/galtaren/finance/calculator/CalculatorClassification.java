package com.galtaren.finance.calculator;

import com.galtaren.classification.HierarchicalClassification;

/**
 * Defines the Calculator classification. The classification is
 *  modelled as a hierarchial classification.
 */
public interface CalculatorClassification extends HierarchicalClassification {}
