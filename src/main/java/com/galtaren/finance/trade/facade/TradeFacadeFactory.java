/*
 * Keeps one factory instance in a static field and builds a single TradeStateMBean on the first
 * request, caching it for later calls. The static methods delegate to protected instance methods,
 * so a subclass assigned to current can supply a different state container.
 */
package com.galtaren.finance.trade.facade;

import com.galtaren.finance.trade.facade.config.TradeState;
import com.galtaren.finance.trade.facade.config.TradeStateMBean;
import com.galtaren.util.Factory;

/**
 * Factory for obtaining trading facade singletons initialized via configuration
 * 
 */
@SuppressWarnings("unchecked")
public class TradeFacadeFactory extends Factory {

	protected static TradeFacadeFactory current = new TradeFacadeFactory();
	/**
	 * Trading state container.
	 */
	protected TradeStateMBean tradeStateMBean = null;


	/**
	 * Non-instantiable default constructor.
	 */
	protected TradeFacadeFactory() {
	}

	public static TradeStateMBean getTradeStateMBean() {
		return current._getTradeStateMBean();
	}


	protected TradeStateMBean _getTradeStateMBean() {
		if (tradeStateMBean == null) {
			tradeStateMBean = newFXTradeStateMBean();
		}
		return tradeStateMBean;
	}


	protected static TradeStateMBean newFXTradeStateMBean() {
		return current._newFXTradeStateMBean();
	}


	protected TradeStateMBean _newFXTradeStateMBean() {
		// The default container is TradeState, and overriding this method changes which type gets
		// built.
		return new TradeState();
	}

}
