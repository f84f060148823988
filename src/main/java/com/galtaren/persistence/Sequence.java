package com.galtaren.persistence;

/**
 * Model value object representing count and numbering for objects in sequence. Use the
 * {@link com.galtaren.persistence.PersistenceSession#getNextObjectID()} operation to get sequence
 * numbers and use the {@link com.galtaren.persistence.PersistenceSession#getSequence(String)}
 * operation to get sequence counts.
 *  
 */
public interface Sequence
{
    /**
     * Get the name of the sequence.
     */
    public String getName();

    /**
     * Get the next sequence value.
     */
    public long getCountValue();
}
