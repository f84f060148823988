package com.galtaren.persistence;

/**
 * Model value object representing count and numbering for objects in sequence. Use the
 * {@link com.galtaren.persistence.PersistenceSession#getNextObjectID()} operation to get sequence
 * numbers and use the {@link com.galtaren.persistence.PersistenceSession#getSequence(String)}
 * operation to get sequence counts.
 * <p>
 * <b>Defines properties</b>
 * <table border=2 width="80%" cellpadding="3" cellspacing="0">
 * <tr>
 * <td><b>Property </b></td>
 * <td><b>Type </b></td>
 * <td width="100%"><b>Description </b></td>
 * <tr>
 * <td>objectID</td>
 * <td>long</td>
 * <td>Object ID in a sequence</td>
 * </tr>
 *  
 * <tr>
 * <td>sequenceCount</td>
 * <td>long</td>
 * <td>Count values in a sequence</td>
 * </tr>
 *  
 * <tr>
 * <td>name</td>
 * <td>String</td>
 * <td>Name of a sequence</td>
 * </tr>
 *  
 * </table>
 */
public class SequenceC implements Sequence
{
    /**
     * unique identifier
     */
    protected long objectID;

    /**
     * total count
     */
    protected long sequenceCount;

    /**
     * name of a sequence
     */
    protected String name;

    /**
     * Default Constructor.
     */
    public SequenceC()
    {
    }

    /**
     * Constructs a sequence object with the given name.
     * 
     * @param aName name of the sequence
     */
    public SequenceC(String aName)
    {
        // The count starts at 0, so the first getCountValue call returns 1.
        name = aName;
    }

    /**
     * Get the next sequence value.
     */
    public long getCountValue()
    {
        // increment the count
        setSequenceCount(getSequenceCount() + 1);
        // Each call increments and returns the count, so it is a mutating call and not a plain
        // getter. For example, a count of 41 becomes 42 and 42 is returned. The increment is not
        // synchronized.
        return getSequenceCount();
    }

    /**
     * Get the name of a sequence
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set the name of a sequence
     * 
     * @param aName
     */
    public void setName(String aName)
    {
        name = aName;
    }

    /**
     * Get the object ID in a sequence.
     */
    public long getObjectID()
    {
        return objectID;
    }

    /**
     * Get the values in a sequence.
     */
    public long getSequenceCount()
    {
        return sequenceCount;
    }

    /**
     * Set the object ID in a sequence.
     * 
     * @param newObjectID
     */
    public void setObjectID(long newObjectID)
    {
        // Stores the object ID only; it has no effect on sequenceCount.
        objectID = newObjectID;
    }

    /**
     * Set the total count of a sequence.
     * 
     * @param newSequenceCount
     */
    public void setSequenceCount(long newSequenceCount)
    {
        // Setting the count to n makes the next getCountValue call return n + 1.
        sequenceCount = newSequenceCount;
    }
}
