package com.galtaren.persistence;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Defines a case-sensitive <code>Comparator</code> for NamedEntity that sorts by long name.
 * 
 *  
 */
public class LongNameComparatorC implements Comparator, Serializable
{
    /**
     * @see java.util.Comparator#compare(Object,Object)
     */
    public int compare(Object o1, Object o2)
    {
        NamedEntity ne1 = (NamedEntity) o1;
        NamedEntity ne2 = (NamedEntity) o2;

        // A null long name on the first argument throws NullPointerException. Ordering is by
        // UTF-16 code units, so "B" sorts before "a".
        return ne1.getLongName().compareTo(ne2.getLongName());
    }
}
