/*
 * At startup, registers facade classes with FacadeFactory, each under a name and an entity class:
 * TradeStateFacadeC for Trade and PriceRegenerationParametersFacadeC for
 * PriceRegenerationParameters.
 */
package com.galtaren.finance.trade.facade;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacadeC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

/**
 * Startup task that register the state facade for trades.
 * 
 * 
 */
public class StateFacadeRegistrationC implements StartupTask {

	/**
	 * No argument constructor.
	 */
	public StateFacadeRegistrationC() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	public String startup(String serviceName, Hashtable props) {
		// The key is the constant declared on TradeStateFacade, so lookups by that name find this
		// class.
		FacadeFactory.setFacade(TradeStateFacade.TRADE_STATE_FACADE, Trade.class, TradeStateFacadeC.class);
		FacadeFactory.setFacade("PRICE_REGENERATION_PARAMETERS_FACADE", PriceRegenerationParameters.class, PriceRegenerationParametersFacadeC.class);
		// Neither argument is read, and the result is always null.
		return null;
	}

}
