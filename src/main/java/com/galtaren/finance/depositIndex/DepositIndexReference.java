/*
 * Declares a reference that points at a deposit index and returns it typed as one.
 */
package com.galtaren.finance.depositIndex;

import com.galtaren.finance.interestRateIndex.InterestRateIndexReference;

public interface DepositIndexReference extends InterestRateIndexReference
{
  DepositIndex getDepositIndex();
  void setDepositIndex(DepositIndex index);
}
