package com.galtaren.finance.fx;

/**
 * An FXRate implementation that is usable as an STP cover rate.
 */

public class UnSpreadedRateC extends FXRateC implements STPFXCoverRate {
  /**
   * Adds no state of its own; it only marks an FXRateC as usable where an STP cover rate is
   * required.
   */
  public UnSpreadedRateC() {
    super();
  }
}
