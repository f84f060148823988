/*
 * Concrete price spread classification that inherits all its behavior from the hierarchical
 * classification base.
 */
package com.galtaren.finance.price.spread;

import com.galtaren.classification.HierarchicalClassificationC;

public class PriceSpreadClassificationC extends HierarchicalClassificationC implements PriceSpreadClassification {

}
