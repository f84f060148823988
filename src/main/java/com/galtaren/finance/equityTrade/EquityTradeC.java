package com.galtaren.finance.equityTrade;

import com.galtaren.finance.trade.TradeC;

/**
 * Equity Trade.
 */
public class EquityTradeC extends TradeC implements EquityTrade
{
}
