package com.galtaren.finance.fx;

/**
 *
 * A marker interface to allow grouping of STP-able cover rates under a common
 * abstraction
 */
public interface STPFXCoverRate extends FXRate {
}
