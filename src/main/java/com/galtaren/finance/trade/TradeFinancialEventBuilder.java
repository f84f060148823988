package com.galtaren.finance.trade;

import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;

import java.util.Collection;

/**
 * Subcontractor with intimate knowledge of the structural relationship between tradeLegs and financial events, as well
 * as various ways to construct those events from parmeters and user choice.  Different subcontractors can be employed
 * to customize the financial event generation characteristics.
 */
public interface TradeFinancialEventBuilder extends FinancialEventBuilder {

    // METHODS //
    void buildAllFinancialEvents(Trade aTrade);

    /**
     * Removes only events built from parameters, including those held by legs.
     */
    void clearAllFinancialEvents(Trade aTrade);

    /**
     * Returns new events without attaching them to the trade.
     */
    Collection createAllFinancialEvents(Trade aTrade);
}
