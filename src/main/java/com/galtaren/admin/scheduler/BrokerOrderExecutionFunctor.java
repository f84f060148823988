package com.galtaren.admin.scheduler;

import com.galtaren.broker.admin.AdminFactory;
import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.session.IdcTransaction;

/**
 * Functor to Start/Stop Order Matching
 */
public class BrokerOrderExecutionFunctor extends BrokerBooleanFunctor
{
	/** Sets order execution active or inactive for the broker. */
	public void execute(BrokerOrganizationFunction bof, boolean isActive)
	{
		// A fresh one-element transaction array is passed each call and its contents are not read
		// afterwards.
		AdminFactory.getInstance().getOrganizationService().setOrderExecutionActiveRisky(bof, isActive, new IdcTransaction[1]);
	}
	/** Gimme a description.	 */
	public String getDescription()
	{
		return "Functor to Start/Stop Order Matching";
	}
}
