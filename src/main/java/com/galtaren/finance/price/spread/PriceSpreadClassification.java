/*
 * Marks hierarchical classifications used to categorize price spreads; adds no members.
 */
package com.galtaren.finance.price.spread;

import com.galtaren.classification.HierarchicalClassification;

public interface PriceSpreadClassification extends HierarchicalClassification {

}
