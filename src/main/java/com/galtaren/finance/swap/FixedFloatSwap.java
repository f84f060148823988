/*
 * Swap view that exposes its fixed and floating legs and which counterparty pays fixed; SwapC
 * implements it by reading leg A as the fixed leg.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.trade.FixedInterestTradeLeg;
import com.galtaren.finance.trade.FloatingInterestTradeLeg;

public interface FixedFloatSwap extends Swap {

	public abstract FixedInterestTradeLeg getFixedLeg();

	public abstract FloatingInterestTradeLeg getFloatingLeg();

	public abstract void setCounterpartyAPaysFixed(boolean counterpartyAPaysFixed);

	public abstract boolean isCounterpartyAPaysFixed();

}
