/*
 * Persistent named entity holding the Streams selected for one segment and a reference to the
 * prime broker organization function that owns it. Each is kept in an EclipseLink ValueHolder, the
 * indirection wrapper used for deferred loading. The raw stream list is never handed out:
 * getSelectedProviderStreams wraps it once in an OwnedEntityCollectionC cached in a transient
 * field, and every add, remove and set goes through that wrapper. resetTransients drops the cached
 * wrapper and initTransients rebuilds it.
 */
package com.galtaren.primebroker;

import com.galtaren.broker.model.Stream;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Customer segment implementation.
 */
public class CustomerSegmentC
	extends NamedEntityC
	implements CustomerSegment, Comparable<CustomerSegmentC>
{
    @SuppressWarnings("unchecked")
	private ValueHolderInterface 			selections;
	/**
	 * Transient, so it is not serialized; it is recreated from selections on demand.
	 */
	private transient OwnedEntityCollectionC	oSelections;
	private ValueHolderInterface primeBrokerOrganizationFunction;

	/*---[ Constructors ]-------------------------------------------------------------------*/

	public CustomerSegmentC()
	{
		super();
        selections = new ValueHolder();
        this.primeBrokerOrganizationFunction = new ValueHolder();
        // Starting with an empty list means the getter never wraps null.
        selections.setValue( new ArrayList<Stream>() );
	}

	/*---[ Superclass overrides ]-----------------------------------------------------------*/

	public void resetTransients()
	{
		super.resetTransients();
		// Clearing the cache makes the next getter wrap whatever selections holds at that time.
		oSelections			= null;
	}
	
	public void initTransients()
	{
		super.initTransients();
		getSelectedProviderStreams();
	}

	/*---[ CustomerSegment Implementation ]-------------------------------------------------*/

	@SuppressWarnings("unchecked")
    public Collection<Stream> getSelectedProviderStreams()
	{
        if(oSelections == null)
        {
            synchronized(this)
            {
            	// Second check under the lock, so concurrent first calls create only one wrapper.
            	if(oSelections == null)
            	{
                    oSelections = new OwnedEntityCollectionC(
                                          this,
                                          (Collection)selections.getValue(),
                                          false);				
            	}
            }
        }
        return oSelections;
	}
    

    @SuppressWarnings("unchecked")
	public void setSelectedProviderStreams(Collection<Stream> selectedStreams)
    {
        // The argument is copied before clearing, so it stays valid if the caller passes this
        // segment's own collection. Passing null leaves no streams selected.
        Collection<Stream> selectedStreamSet = new ArrayList<Stream>();
        if(selectedStreams != null)
        {
            selectedStreamSet.addAll(selectedStreams);
        }
        getSelectedProviderStreams().clear();
        getSelectedProviderStreams().addAll(selectedStreamSet);
    }

	public boolean addSelectedStream(Stream stream)
	{
		boolean result = false;
        
        Collection<Stream> selectedStreams = getSelectedProviderStreams();
        
        // Prevents duplicate entries; returns false when the stream is already selected.
        if(!selectedStreams.contains(stream))
        {
            selectedStreams.add(stream);
            result = true;
        }
        
        return result;
    }

	public boolean removeSelectedStream(Stream stream)
	{
		return getSelectedProviderStreams().remove(stream);
    }
    
	public PrimeBrokerOrganizationFunction getPrimeBrokerOrgFunction()
	{
		return (PrimeBrokerOrganizationFunction)primeBrokerOrganizationFunction.getValue();
	}

	public void setPrimeBrokerOrganizationFunction(PrimeBrokerOrganizationFunction function)
	{
		this.primeBrokerOrganizationFunction.setValue(function);
	}
	
	/*-- Comparable implementation --*/
	public int compareTo(CustomerSegmentC o)
	{
		// Orders by the difference of the two hash codes; equal hash codes compare as 0.
		return this.hashCode() - o.hashCode();
	}
}
