/*
 * Marker type that places pricing session classifications under the hierarchical classification
 * contract.
 */
package com.galtaren.finance.pricing;

import com.galtaren.classification.HierarchicalClassification;

public interface PricingSessionClassification extends HierarchicalClassification {
}
