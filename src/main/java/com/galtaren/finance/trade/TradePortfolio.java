package com.galtaren.finance.trade;

import com.galtaren.finance.portfolio.Portfolio;

/**
 * TradePortfolios group Trades into manageable collection
 */
public interface TradePortfolio extends Portfolio {

}
