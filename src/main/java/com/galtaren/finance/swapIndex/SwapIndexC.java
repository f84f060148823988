/*
 * Stores the maturity term that all swap index subclasses share; it stays null until
 * setMaturityTerm is called.
 */
package com.galtaren.finance.swapIndex;

import com.galtaren.finance.interestRateIndex.InterestRateIndexC;
import com.galtaren.time.DatePeriod;

/**
 * Base class for swapIndices.
 *
 */
public abstract class SwapIndexC extends InterestRateIndexC implements SwapIndex {
	private DatePeriod maturityTerm;

public DatePeriod getMaturityTerm() {
	return maturityTerm;
}

public void setMaturityTerm(DatePeriod aTerm) {
	maturityTerm = aTerm;
}
}
