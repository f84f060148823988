package com.galtaren.finance.riskFactor;

import com.galtaren.classification.ClassificationC;

/**
 * A {@link RiskFactor RiskFactors} Classification object is a {@link com.galtaren.classification.Classification} object that is used as the 
 * "Type" category for {@link RiskFactor}. 
 */
public class RiskFactorClassificationC extends ClassificationC implements RiskFactorClassification {
/**
 * Concrete classification type that factories hand out for risk factors.
 */
public RiskFactorClassificationC() {
    super();
}
}
