package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.depositIndex.DepositIndex;

/**
 * A zero curve element is a DepositIndex typically a deposit
 * or future deposit point on a yield curve.
 */
public interface ZeroCurveDepositIndexElement extends ZeroCurveElement {
/**
 * Return the depositIndex.
 * @return DepositIndex
 */
DepositIndex getDepositIndex();
/**
 * Set the depositIndex.
 * @param newDepositIndex DepositIndex
 */
void setDepositIndex(DepositIndex newDepositIndex);
}
