package com.galtaren.finance.riskFactor;

import com.galtaren.classification.Classification;

/**
 * A {@link RiskFactorSet RiskFactorSets} Classification object is a {@link com.galtaren.classification.Classification} object that is used as the 
 * "Type" category for {@link RiskFactorSet}. 
 */
public interface RiskFactorSetClassification extends Classification {
}
