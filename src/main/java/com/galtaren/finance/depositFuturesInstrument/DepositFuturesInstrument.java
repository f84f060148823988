/*
 * Declares a futures instrument that is also tied to a deposit index, and names the attribute
 * holding that index as a constant.
 */
package com.galtaren.finance.depositFuturesInstrument;

import com.galtaren.finance.depositIndex.DepositIndex;
import com.galtaren.finance.futuresInstrument.FuturesInstrument;

public interface DepositFuturesInstrument extends FuturesInstrument {
	static final String DepositIndexHolder = "depositIndexHolder";
/**
 * @return com.galtaren.finance.depositIndex.DepositIndex
 */
DepositIndex getDepositIndex();
}
