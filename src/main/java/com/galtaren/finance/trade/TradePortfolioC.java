package com.galtaren.finance.trade;

import com.galtaren.finance.portfolio.PortfolioC;

/**
 * TradePortfolios group Trades into manageable collection.
 */
public class TradePortfolioC extends PortfolioC implements TradePortfolio {
	
	/**
	 * Restricts the portfolio's items to Trade instances by class name.
	 */
	public TradePortfolioC() {
		super();
		this.setItemClassName(Trade.class.getName());
	}
}
