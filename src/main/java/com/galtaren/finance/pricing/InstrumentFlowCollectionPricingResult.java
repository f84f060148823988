/*
 * Pricing result holding an InstrumentFlowCollection, read and replaced through a getter and
 * setter.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.instrument.InstrumentFlowCollection;

public interface InstrumentFlowCollectionPricingResult
    extends PricingResult {
  InstrumentFlowCollection getInstrumentFlowCollection();

  void setInstrumentFlowCollection(InstrumentFlowCollection instrumentFlowCollection);
}
