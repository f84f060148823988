/*
 * Organization function registered under ORG_FUNC_NAME that keeps two lists: customer segments and
 * included provider organizations. Each list is stored in a ValueHolder and exposed through a
 * lazily built, transient OwnedEntityCollectionC, in the same way as CustomerSegmentC. All reads
 * and writes go through getCustomerSegments and getSelectedProviders. resetTransients discards
 * both wrappers and initTransients recreates them. The two set methods replace the contents with
 * the given elements, de-duplicated and sorted by short name.
 */
package com.galtaren.primebroker;

import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationFunctionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Organization function implementation for prime brokers, holding the customer segments
 * and the selected provider organizations.
 */
public class PrimeBrokerOrganizationFunctionC
	extends OrganizationFunctionC
	implements PrimeBrokerOrganizationFunction
{
    @SuppressWarnings("unchecked")
    private ValueHolderInterface    	includedProviders;
    private transient OwnedEntityCollectionC oIncludedProviders    	= null;
	@SuppressWarnings("unchecked")
    private ValueHolderInterface    	customerSegments;
    private transient OwnedEntityCollectionC oCustomerSegments    	= null;

    @SuppressWarnings("unchecked")
	public PrimeBrokerOrganizationFunctionC()
	{
		// Passes the fixed function name to the superclass.
		super(ORG_FUNC_NAME);
		customerSegments				= new ValueHolder();
		// Both holders start with empty lists, so the getters never wrap null.
		customerSegments.setValue(new ArrayList<CustomerSegment>());
        includedProviders			= new ValueHolder();
        includedProviders.setValue(new ArrayList<Organization>());
	}

	/*---[ Superclass overrides ]-----------------------------------------------------------*/

	public void resetTransients()
	{
		super.resetTransients();
		oCustomerSegments 	= null;
		oIncludedProviders	= null;
	}

	public void initTransients()
	{
		super.initTransients();
		getCustomerSegments();
		getSelectedProviders();
	}

	/*---[ Getters / setters ]--------------------------------------------------------------*/

	@SuppressWarnings("unchecked")    
    public Collection<CustomerSegment> getCustomerSegments()
	{
		if(oCustomerSegments == null)
		{
            synchronized(this)
			{
				// Second check under the lock, so concurrent first calls build a single wrapper.
				if(oCustomerSegments == null)
				{
					oCustomerSegments = new OwnedEntityCollectionC(
											this,
											(Collection)customerSegments.getValue(),
											false);
				}
			}
		}

		return(oCustomerSegments);
	}    


	public CustomerSegment getCustomerSegment(String shortName)
	{
		CustomerSegment result = null;
		// Linear scan returning the first segment whose short name equals the argument exactly, or
		// null when none matches or the list is empty.
		for (CustomerSegment customerSegment : getCustomerSegments())
		{
			if (customerSegment.getShortName().equals(shortName))
			{
				result = customerSegment;
				break;
			}
		}
		return result;
	}
    
    @SuppressWarnings("unchecked")
	public void setCustomerSegments(Collection<CustomerSegment> cSegments)
    {
        // Clearing happens before the null check, so a null argument leaves no segments.
        getCustomerSegments().clear();
        if(cSegments != null)
        {
            // The comparator treats equal short names as duplicates, so only the first such
            // segment survives. Example: input [B, A, B'] where B and B' share a short name gives
            // [A, B], added in ascending short-name order.
            Collection<CustomerSegment> includedCustomerSegmentSet = 
            		new TreeSet<CustomerSegment>(
            				new Comparator<CustomerSegment>()
            				{
								public int compare(CustomerSegment o1, CustomerSegment o2)
								{
									return o1.getShortName().compareTo(o2.getShortName());
								}
            				});
            includedCustomerSegmentSet.addAll(cSegments);
            getCustomerSegments().addAll(includedCustomerSegmentSet);
        }
    }
    
    public boolean addCustomerSegment(CustomerSegment customerSegment)
    {
        // Adds with no duplicate or short-name check, unlike setCustomerSegments; the result is
        // whatever the wrapper's add returns.
        return getCustomerSegments().add(customerSegment);
    }

    public boolean removeCustomerSegment(CustomerSegment customerSegment)
    {
        return getCustomerSegments().remove(customerSegment);
    }

	@SuppressWarnings("unchecked")
    public Collection<Organization> getSelectedProviders()
	{
        if(oIncludedProviders == null)
        {
            synchronized(this)
			{
            	if(oIncludedProviders == null)
            	{
                    oIncludedProviders = new OwnedEntityCollectionC(
                                                 this,
                                                 (Collection)includedProviders.getValue(),
                                                 false);
            	}
			}
        }
        
        return(oIncludedProviders);
    }
    
	@SuppressWarnings("unchecked")
    public void setSelectedProviders(Collection<Organization> cIncludedProviders)
    {
        // Same replace pattern as setCustomerSegments: null empties the list, and providers
        // sharing a short name keep only the first one.
        getSelectedProviders().clear();
        if(cIncludedProviders != null)
        {
            Collection<Organization> includedProvidersSet = 
            					new TreeSet<Organization>(
            						new Comparator<Organization>()
            						{
										public int compare(Organization o1, Organization o2)
										{
											return o1.getShortName().compareTo(o2.getShortName());
										}
            						});
            
            includedProvidersSet.addAll(cIncludedProviders);
            getSelectedProviders().addAll(includedProvidersSet);
        }
    }
    
    public boolean includeProvider(Organization includedProvider)
    {
        boolean result = false;
        
        Collection<Organization> providers = getSelectedProviders();
        
        // Returns true only when the provider was not already present and has been added.
        if(!providers.contains(includedProvider))
        {
            providers.add(includedProvider);
            result = true;
        }
        
        return result;
    }
    
    public boolean removeProvider(Organization includedProvider)
    {
        // Returns the wrapper's remove result, false when the provider was not included.
        return getSelectedProviders().remove(includedProvider);
    }
}
