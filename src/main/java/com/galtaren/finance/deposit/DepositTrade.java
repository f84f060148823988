package com.galtaren.finance.deposit;

import com.galtaren.finance.trade.InterestTradeLeg;
import com.galtaren.finance.trade.Trade;

/**
 *
 * A deposit trade makes its deposit leg available.
 *
 */
public interface DepositTrade extends Trade {
    /**
     * Returns the leg that holds the deposit's interest terms.
     */
    public InterestTradeLeg getDepositLeg();
}
