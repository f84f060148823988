package com.galtaren.finance.riskFactor;

import com.galtaren.classification.Classification;

/**
 * A {@link RiskFactor RiskFactors} Classification object is a {@link com.galtaren.classification.Classification} object that is used as the 
 * "Type" category for {@link RiskFactor}. 
 */
public interface RiskFactorClassification extends Classification {
}
