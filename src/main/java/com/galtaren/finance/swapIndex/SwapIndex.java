/*
 * Swap indices extend the interest rate index contract with a maturity term held as a date period.
 */
package com.galtaren.finance.swapIndex;

import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.time.DatePeriod;

/**
 * Topmost interface for swapIndicies.
 */

public interface SwapIndex extends InterestRateIndex {

DatePeriod getMaturityTerm();

void setMaturityTerm(DatePeriod term);
}
