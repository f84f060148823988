package com.galtaren.finance.pricing;

import com.galtaren.classification.HierarchicalClassificationC;

/**
 * The Class PricingSessionClassificationC.
 */
public class PricingSessionClassificationC extends HierarchicalClassificationC implements PricingSessionClassification {

}
