package com.galtaren.admin.scheduler;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryServiceC;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract parent of Schedule functors that take providersShortName
 * A comma delimited list of providers short names
 */
public abstract class BrokerProvidersFunctor extends BrokerFunctor
{
	/** Get the properties of a functor.*/
	public List<String> getFunctorProperties()
	{
		List<String> functorProperties = super.getFunctorProperties();
		functorProperties.add("providersShortName");
		return functorProperties;
	}
	/** Validates the functor, checking that the named Providers can be found. */
	public String validate()
	{
		//do the normal stuff
		String superValidate = super.validate();
		if("SUCCESS".equals(superValidate) == false) return superValidate;
		// valid Providers?
		List<Organization> providers = getProviders();
		// Null means a lookup threw; names that simply match no organization are skipped, so
		// validation still succeeds.
		if(providers == null) return BAD_PS;
		return "SUCCESS";
	}
	/**
	 * Perform the function.
	 */
	public void basicExecute(WorkflowMessage msg)
	{
		// are the parameters all there?
		BrokerOrganizationFunction bof = getBrokerOrganizationFunction();
		List<Organization> providers = getProviders();
		// Both lookups must succeed; an empty provider list is not an error but skips execution
		// silently.
		if(bof != null && providers != null)
		{
			// only if there are Providers
			if(providers.isEmpty() == false)
			{
				execute(bof, providers);
			}
		}
		else log.warn("BrokerProvidersFunctor.execute(" + getBrokerShortName() + ", " + getProvidersShortName() + ") skipped due to missing parameters.");
	}

	/** Called to execute the action. */
	public abstract void execute(BrokerOrganizationFunction bof, List<Organization> providers);

	/** Get a List of Organizations from the Providers short names. Can be null.
	 * @return A freshly created ArrayList of Organizations. */
	ArrayList<Organization> getProviders()
	{
		// The cast assumes the query service is a QueryServiceC; any other implementation throws
		// ClassCastException here, outside the try.
		QueryServiceC queryService = (QueryServiceC)QueryFactory.getQueryService();
		ArrayList<Organization> providers = new ArrayList<Organization>();
		//  for each name, Derive
		for(String providerShortName : getCollection(getProvidersShortName()))
		{
			try
			{
				// get the Provider, but don't worry if there isn't one
				Organization provider = (Organization)queryService.find(Organization.class, providerShortName);
				// Unknown names are dropped, so "A,X" with no X acts on A alone.
				if(provider != null) providers.add(provider);
			}
			catch(Exception e)
			{
				// something's wrong
				log.error("BrokerProvidersFunctor.getProviders() deriving Providers from [" + providerShortName + "] of [" + getProvidersShortName() + "]",e);
				// One failing lookup discards every provider found so far, so the whole action is
				// skipped.
				return null;
			}
		}
		return providers;
	}
	/**
	 * Comma separated short names; empty yields no providers and no action.
	 */
	String providersShortName = "";
	public String getProvidersShortName(){return providersShortName;}
	public void setProvidersShortName(String sns){providersShortName = sns;}
	public static final String BAD_PS = "FAIL: Unable to find one or more named Providers.";
}
