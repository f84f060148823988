package com.galtaren.persistence;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Model value object representing a sorted relationship. A relationship represents a weak one which
 * doesn't notify the owner when this object is modified.
 * <p>
 * <b>Defines properties</b>
 * <table border=2 width="80%" cellpadding="3" cellspacing="0">
 * <tr>
 * <td><b>Property </b></td>
 * <td><b>Type </b></td>
 * <td width="100%"><b>Description </b></td>
 * <tr>
 *  
 * <tr>
 * <td>key</td>
 * <td>int</td>
 * <td>Key for sorting</td>
 * </tr>
 *  
 * <tr>
 * <td>value</td>
 * <td>Object</td>
 * <td>Value of the object. It can be another entity.</td>
 * </tr>
 * 
 * <tr>
 * <td>owner</td>
 * <td>Object</td>
 * <td>Owner of the sorted relationship.</td>
 * </tr>
 *  
 * </table>
 * 
 * @param <T> type for the relationship value
 */
public abstract class SortedRelationshipC<T> extends EntityC implements SortedRelationship<T>
{
    private int key = 0;

    /**
     * ValueHolders allow the owner and value to be loaded lazily through indirection.
     */
    private ValueHolderInterface owner = new ValueHolder();

    private ValueHolderInterface value = new ValueHolder();

    /**
     * Default Constructor.
     */
    public SortedRelationshipC()
    {
    }

    /**
     * Constructor with relationship value.
     * 
     * @param key the sorting key
     * @param value the relationship value
     */
    public SortedRelationshipC(int key, T value)
    {
        // Initialisation goes through the setters, so subclasses that override them are honoured.
        this();
        setKey(key);
        setValue(value);
    }

    /**
     * Set the sorting key.
     * 
     * @param key the sorting key
     */
    public void setKey(int key)
    {
        this.key = key;
    }

    /**
     * Get the sorting key.
     * 
     * @return key the sorting key
     */
    public int getKey()
    {
        return this.key;
    }

    /**
     * Set the relationship owner. The owner is not notified when the method is called.
     * 
     * @param owner the relationship owner
     */
    public void setOwner(Entity owner)
    {
        // Updates the inherited owner as well as the local holder, so both stay in sync.
        super.setOwner(owner);
        this.owner.setValue(owner);
    }

    /**
     * Get the relationship owner.
     * 
     * @return owner the relationship owner
     */
    public Entity getOwner()
    {
        return (Entity) this.owner.getValue();
    }

    /**
     * Set the relationship value. The relationship owner is not notified when the method is called.
     * 
     * @param aValue the relationship value
     */
    public void setValue(T aValue)
    {
        this.value.setValue(aValue);
    }

    /**
     * Get the relationship value.
     * 
     * @return value the relationship value
     */
    public T getValue()
    {
        // Unchecked cast; a holder filled with another type fails only where the result is used.
        return (T) this.value.getValue();
    }

    /**
     * @see Comparable#compareTo(Object)
     */
    public int compareTo(SortedRelationship aVO)
    {
        // Equal keys are ordered by hash code so that distinct relationships sharing a key are not
        // treated as equal in sorted sets.
        if (getKey() == aVO.getKey())
        {
            // Subtracting values can overflow for large or opposite-sign hash codes and invert the
            // order, for example 2000000000 - (-2000000000).
            return this.hashCode() - aVO.hashCode();
        }

        // The same overflow risk applies to keys far apart, such as Integer.MAX_VALUE and -1.
        return getKey() - aVO.getKey();
    }
}
