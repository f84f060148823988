/*
 * Scheduled functor that adds the named providers to a broker's disabled provider list.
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
 * Functor to disable Providers
 */
public class BrokerProvidersDisableFunctor extends BrokerProvidersFunctor
{
	public void execute(BrokerOrganizationFunction bof, List<Organization> providers)
	{
		// A set merges old and new entries, dropping duplicates: disabled {A, B} plus [B, C] saves
		// {A, B, C}, in HashSet order.
		Set<Organization> disableProviders = new HashSet<Organization>(bof.getDisabledProviders());
		disableProviders.addAll(providers);
		AdminFactory.getInstance().getOrganizationService().setDisabledProviders(bof, new ArrayList<Organization>(disableProviders));
	}
	public String getDescription()
	{
		return "Functor to disable providers for a broker adaptor";
	}
}
