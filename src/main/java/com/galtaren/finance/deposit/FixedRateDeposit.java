/*
 * A deposit trade that exposes its deposit leg as a fixed-interest leg.
 */
package com.galtaren.finance.deposit;

import com.galtaren.finance.trade.FixedInterestTradeLeg;

public interface FixedRateDeposit extends DepositTrade {
    public FixedInterestTradeLeg getFixedDepositLeg();
}
