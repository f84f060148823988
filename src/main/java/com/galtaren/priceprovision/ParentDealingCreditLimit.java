/*
 * Declares a single accessor for a parent limit's minimum amount.
 */
package com.galtaren.priceprovision;

public interface ParentDealingCreditLimit {

  double getMinLimit();
}
