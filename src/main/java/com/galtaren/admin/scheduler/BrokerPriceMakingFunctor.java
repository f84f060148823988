/*
 * Scheduled functor that switches price making on or off for the named broker.
 */
package com.galtaren.admin.scheduler;

import com.galtaren.broker.admin.AdminFactory;
import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.session.IdcTransaction;

/**
 * Functor to Start/Stop Price Making
 */
public class BrokerPriceMakingFunctor extends BrokerBooleanFunctor
{
	/**
	 * The parent parses the flag string, so only "true" in any case enables; the service gets a
	 * fresh one-slot transaction array.
	 */
	public void execute(BrokerOrganizationFunction bof, boolean isActive)
	{
		AdminFactory.getInstance().getOrganizationService().setPriceMakingActiveRisky(bof, isActive, new IdcTransaction[1]);
	}
	/** Gimme a description. */
	public String getDescription()
	{
		return "Functor to Start/Stop Price Making";
	}
}
