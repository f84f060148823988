/*
 * Stores an InstrumentFlowCollection as a pricing result, starting with a new collection from the
 * instrument factory. Callers such as the accrual computation reset it and then add flows into it.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.instrument.InstrumentFactory;
import com.galtaren.finance.instrument.InstrumentFlowCollection;

public class InstrumentFlowCollectionPricingResultC
    extends PricingResultC implements InstrumentFlowCollectionPricingResult {
  protected  InstrumentFlowCollection flows = InstrumentFactory.newInstrumentFlowCollection();

  public InstrumentFlowCollectionPricingResultC() {
  }

  public PricingResult copy() {
    InstrumentFlowCollectionPricingResult copy =
        PricingFactory.newInstrumentFlowCollectionPricingResult();
    copy.setPriceable(getPriceable());
    copy.setObjective(getObjective());
    // The copy gets its own flow collection from flows.copy() rather than sharing this one.
    copy.setInstrumentFlowCollection(flows.copy());

    return copy;
  }

  public InstrumentFlowCollection getInstrumentFlowCollection() {
    return flows;
  }

  /**
   * Resets the held collection in place rather than replacing it, so callers already holding it
   * see the reset.
   */
  public void initialize() {
    flows.initialize();
  }

  public void setInstrumentFlowCollection(InstrumentFlowCollection
                                          instrumentFlowCollection) {
    // Keeps the given collection itself, so later changes to it show through this result.
    flows = instrumentFlowCollection;
  }

  public String toString() {
    return super.toString() + "flows: " + flows;
  }
}
