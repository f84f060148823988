package com.galtaren.finance.marketData;

import com.galtaren.classification.HierarchicalClassificationC;

/**
 * Hierarchical classification of market data elements, used when matching
 * elements against a market data element mask.
 */

public class
	MarketDataElementClassificationC
	extends HierarchicalClassificationC
	implements MarketDataElementClassification
{
  /**
   * MarketDataElementClassificationC default constructor required for persistence.
   */
  public MarketDataElementClassificationC()
  {
    // The no-argument constructor must stay for persistence.
    super();
  }

}
