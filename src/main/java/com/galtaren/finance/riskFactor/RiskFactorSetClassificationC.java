package com.galtaren.finance.riskFactor;

import com.galtaren.classification.ClassificationC;

/**
 * A {@link RiskFactorSetC RiskFactorSets} Classification object is a {@link com.galtaren.classification.Classification} object that is used as the 
 * "Type" category for {@link RiskFactorSetC}. 
 */
public class RiskFactorSetClassificationC extends ClassificationC implements RiskFactorSetClassification {
/**
 * Concrete classification type that the factory hands out for risk factor sets.
 */
public RiskFactorSetClassificationC() {
    super();
}
}
