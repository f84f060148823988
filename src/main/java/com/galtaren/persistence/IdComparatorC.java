package com.galtaren.persistence;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Defines a <code>Comparator</code> for Entity that sorts by object id.
 * 
 *  
 */
public class IdComparatorC implements Comparator, Serializable
{
    /**
     * @see java.util.Comparator#compare(Object,Object)
     */
    public int compare(Object o1, Object o2)
    {
        Entity e1 = (Entity) o1;
        Entity e2 = (Entity) o2;

        // Long.compare gives the sign without subtracting the two ids, so there is no overflow;
        // equal ids give 0.
        return Long.compare(e1.getObjectID(), e2.getObjectID());
    }
}
