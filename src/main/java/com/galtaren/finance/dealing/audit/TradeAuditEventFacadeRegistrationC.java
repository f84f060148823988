/*
 * At startup, registers which audit facade class serves the trade facade name for each of the two
 * FX trade classes.
 */
package com.galtaren.finance.dealing.audit;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.FXSwapC;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

/**
 * Startup task for registering AuditEventFacade 
 *
 */
public class TradeAuditEventFacadeRegistrationC implements StartupTask 
{
	/**
	 * {@inheritDoc}
	 */
	public String startup(String aName, Hashtable args) 
	{
		// The facade name is shared, but FXSingleLegC and FXSwapC each map to their own facade
		// class.
		FacadeFactory.setFacade(TradeAuditEventFacade.TRADE_FACADE, FXSingleLegC.class, FXSingleLegAuditEventFacadeC.class);
		FacadeFactory.setFacade(TradeAuditEventFacade.TRADE_FACADE, FXSwapC.class, FXSwapAuditEventFacadeC.class);
		return null;
	}
}
