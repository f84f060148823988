/*
 * Marker type for market data element classifications; it adds nothing to the hierarchical
 * classification it extends.
 */
package com.galtaren.finance.marketData;

import com.galtaren.classification.HierarchicalClassification;

public interface MarketDataElementClassification
	extends HierarchicalClassification 
{
}
