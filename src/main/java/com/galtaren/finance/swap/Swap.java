/*
 * Trade with two interest legs, looked up by which counterparty pays each one.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.trade.InterestTradeLeg;
import com.galtaren.finance.trade.Trade;

public interface Swap extends Trade {

	public InterestTradeLeg getCounterpartyAPaysLeg();

	public InterestTradeLeg getCounterpartyBPaysLeg();

}
