package com.galtaren.primebroker;

import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationFunction;

import java.util.Collection;

/**
 * The PrimeBrokerOrganizationFunction is a manager component for managing CustomerSegments
 * for a provider's Organization.
 */
public interface PrimeBrokerOrganizationFunction
    extends OrganizationFunction
{
	/**
	 * Function name passed to the OrganizationFunctionC constructor by the implementation.
	 */
	public static final String ORG_FUNC_NAME = "PRIMEBROKER";

    /**
     * Get the set of all Prime broker CustomerSegments owned by the function.
     */
    Collection<CustomerSegment> getCustomerSegments();

    /**
     * Get the customer segment with the provided short name.
     */
    CustomerSegment getCustomerSegment(String shortName);

    /**
     * Set the CustomerSegments owned by this function entity.
     */
    void setCustomerSegments(Collection<CustomerSegment> customerSegments);

    /**
     * Adds a CustomerSegment to the set of customer segments.
     * @return A boolean indicating if the customer segment was not already part of set.
     */
    boolean addCustomerSegment( CustomerSegment customerSegment );

    /**
     * Removes a CustomerSegment from the set of customer segments.
     * @return A boolean indicating if the customer segment was part of the set.
     */
    boolean removeCustomerSegment( CustomerSegment customerSegment );
    
    /**
     * Returns a Collection of included providers for this function.
     */
    Collection<Organization> getSelectedProviders();

    /**
     * Sets the included providers for this function.
     * 
     * @param providers A collection of included providers.
     */
    void setSelectedProviders(Collection<Organization> providers);

    /**
     * Adds a provider to the included provider set.
     */
    boolean includeProvider(Organization provider);

    /**
     * Removes a provider from the included provider set.
     */
    boolean removeProvider(Organization provider);
}
