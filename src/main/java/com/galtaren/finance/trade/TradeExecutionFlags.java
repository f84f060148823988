package com.galtaren.finance.trade;

/**
 * Bit flags describing how a trade was executed. Apply the AND (&amp;) bitwise operator to an execution flags value
 * to determine whether or not the trade is a lift trade or a flash trade.
 */
public interface TradeExecutionFlags {

    // CLASS ATTRIBUTES //
    int LIFT = 0x01;
    int FLASH = 0x02;
}
