/*
 * Implements the deposit index reference by storing the index as the inherited entity and casting
 * it back when read.
 */
package com.galtaren.finance.depositIndex;

import com.galtaren.finance.interestRateIndex.InterestRateIndexReferenceC;

public class DepositIndexReferenceC extends InterestRateIndexReferenceC implements DepositIndexReference
{
public DepositIndexReferenceC()
{
  // Records the DepositIndex interface name as the referenced class.
  setClassName(DepositIndex.class.getName());
}
public DepositIndex getDepositIndex()
{
  return (DepositIndex)getEntity();
}
public void setDepositIndex(DepositIndex index)
{
  setEntity(index);
}
}
