package com.galtaren.persistence;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation of the ExternalSystemId interface: the identifier that an external system
 * gives to an owning entity.
 *
 * The identifier value is held as the name; the system id is the same value. The owner and the
 * external system are kept in value holders so that they can be loaded later.
 */
public class ExternalSystemIdC extends EntityC implements ExternalSystemId
{
    // relationships
    private ValueHolderInterface owner;
    /**
     * Both relationships sit in value holders, so callers always go through the getters and
     * setters rather than the fields.
     */
    private ValueHolderInterface externalSystem;
    private String name;
    private int sortOrder = 0;

    /**
     * Constructor for ExternalSystemIdC.
     */
    public ExternalSystemIdC()
    {
        super();
        // Each holder starts empty, so the getters return null until a value is set.
        this.owner = new ValueHolder();
        this.externalSystem = new ValueHolder();
    }

    /**
     * Constructor for ExternalSystemIdC.
     *
     * @param aName the identifier value given by the external system
     */
    public ExternalSystemIdC( String aName )
    {
        // Chained so both holders exist before the name is set; without it the getters would throw
        // NullPointerException.
        this();
        setName( aName );
    }

    public ExternalSystem getExternalSystem()
    {
        return ( ExternalSystem ) externalSystem.getValue();
    }

    public void setExternalSystem( ExternalSystem anExternalSystem )
    {
        externalSystem.setValue( anExternalSystem );
    }

    public String getName()
    {
        return name;
    }

    public void setName( String aName )
    {
        this.name = aName;
    }

    public Entity getOwner()
    {
        return ( Entity ) owner.getValue();
    }

    public void setOwner( Entity anOwner )
    {
        owner.setValue( anOwner );
    }

    /**
     * Returns the identifier value given by the external system (the name).
     *
     * @return the identifier value
     */
    public String getSystemId()
    {
        // System id and name share one field, so setting either changes both.
        return getName();
    }

    /**
     * Sets the identifier value given by the external system (the name).
     *
     * @param aSystemId the identifier value
     */
    public void setSystemId( String aSystemId )
    {
        setName( aSystemId );
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder( int aSortOrder )
    {
        this.sortOrder = aSortOrder;
    }
}
