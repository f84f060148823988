package com.galtaren.persistence;

/**
 * Model value object representing a sorted relationship.
 * 
 * @param <T> type for the relationship value
 */
public interface SortedRelationship<T> extends Entity, Comparable<SortedRelationship>
{
    /**
     * Set the sorting key.
     * 
     * @param key the sorting key
     */
    public void setKey(int key);

    /**
     * Get the sorting key.
     * 
     * @return key the sorting key
     */
    public int getKey();

    /**
     * Set the relationship owner. The owner is not notified when the method is called.
     * 
     * @param owner the relationship owner
     */
    public void setOwner(Entity owner);

    /**
     * Get the relationship owner.
     * 
     * @return owner the relationship owner
     */
    public Entity getOwner();

    /**
     * Set the relationship value. The relationship owner is not notified when the method is called.
     * 
     * @param value the relationship value
     */
    public void setValue(T value);

    /**
     * Get the relationship value.
     * 
     * @return value the relationship value
     */
    public T getValue();
}
