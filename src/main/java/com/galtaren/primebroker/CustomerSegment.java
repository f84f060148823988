package com.galtaren.primebroker;

import com.galtaren.broker.model.Stream;
import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

/**
 * A customer segment is a set of Streams that a prime broker makes available to its constituency
 * of traders. Customer segments are owned and maintained by PrimeBrokerOrganizationFunction objects.
 */
public interface CustomerSegment
	extends NamedEntity
{
	/**
	 * Gets the selected streams for this customer segment.
     * The return is guaranteed to not be null.
     */
	Collection<Stream> getSelectedProviderStreams();

	/**
	 * Sets the selected streams for this customer segment.
     * 
     * @param selectedStreams A collection of Streams for the provider organization.
     */
	void setSelectedProviderStreams(Collection<Stream> selectedStreams);

    /**
     * Convenience method for adding an additional Stream to the selected Streams.
     */
    boolean addSelectedStream(Stream stream);
    
    /**
     * Convenience method for removing a Stream from the selected Streams.
     */
    boolean removeSelectedStream(Stream stream);
	
	/**
	 * Returns the organization function that the customer segment is part of.
	 */
	public PrimeBrokerOrganizationFunction getPrimeBrokerOrgFunction();

	/**
	 * Sets the organization function that the customer segment is part of.
	 */
	void setPrimeBrokerOrganizationFunction(PrimeBrokerOrganizationFunction function);
}
