package com.galtaren.finance.trade;

import com.galtaren.classification.HierarchicalClassification;

/**
 * TradeClassification.
 */

public interface TradeClassification
  extends HierarchicalClassification
{
  // empty
}
