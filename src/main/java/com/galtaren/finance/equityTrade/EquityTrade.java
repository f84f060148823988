package com.galtaren.finance.equityTrade;

import com.galtaren.finance.trade.Trade;

/**
 * Model for common elements of any EquityTrade
 */
public interface EquityTrade extends Trade
{
}
