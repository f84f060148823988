/*
 * Orders NamedEntity objects by the natural String ordering of their short names.
 */
package com.galtaren.persistence;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Defines a <code>NameComparator</code> for NamedEntity.
 * 
 *  
 */
public class ShortNameComparatorC implements Comparator, Serializable
{
    /**
     * @see java.util.Comparator#compare(Object,Object)
     */
    public int compare(Object o1, Object o2)
    {
        NamedEntity ne1 = (NamedEntity) o1;
        NamedEntity ne2 = (NamedEntity) o2;

        // The comparison is case-sensitive, so "B" sorts before "a".
        return ne1.getShortName().compareTo(ne2.getShortName());
    }
}
