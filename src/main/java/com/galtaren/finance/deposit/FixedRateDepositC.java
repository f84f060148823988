/*
 * A fixed-rate deposit that plugs a fixed interest leg from TradeFactory into its parent's lazy
 * leg creation. getFixedDepositLeg then casts whatever getDepositLeg holds to that fixed type.
 */
package com.galtaren.finance.deposit;

import com.galtaren.finance.trade.FixedInterestTradeLeg;
import com.galtaren.finance.trade.InterestTradeLeg;
import com.galtaren.finance.trade.TradeFactory;

/**
 *
 * A FixedRateDepositC represents a Fixed rate deposit
 *
 */
@SuppressWarnings("serial")
public class FixedRateDepositC extends DepositTradeC implements FixedRateDeposit {
    public FixedInterestTradeLeg getFixedDepositLeg() {
        return (FixedInterestTradeLeg) getDepositLeg();
    }

    @Override
    protected InterestTradeLeg newDepositLeg() {
        return TradeFactory.newFixedInterestTradeLeg();
    }
}
