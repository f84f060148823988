/*
 * Scheduled functor that removes the named providers from a broker's disabled provider list.
 */
package com.galtaren.admin.scheduler;

import com.galtaren.broker.admin.AdminFactory;
import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Functor to enable Providers
 */
public class BrokerProvidersEnableFunctor extends BrokerProvidersFunctor
{
	public void execute(BrokerOrganizationFunction bof, List<Organization> providers)
	{
		// Set difference: disabled {A, B} minus [B, C] saves {A}; names not already disabled are
		// ignored, and the saved list follows HashSet order.
		Set<Organization> disableProviders = new HashSet<Organization>(bof.getDisabledProviders());
		disableProviders.removeAll(providers);
		AdminFactory.getInstance().getOrganizationService().setDisabledProviders(bof, new ArrayList<Organization>(disableProviders));
	}
	public String getDescription()
	{
		return "Functor to enable providers for a broker adaptor";
	}
}
