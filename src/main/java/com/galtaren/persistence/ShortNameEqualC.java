package com.galtaren.persistence;

import org.apache.commons.collections.Predicate;

/**
 * Predidcate helper class for equality of Entities used for filtering.
 *  
 */
public class ShortNameEqualC implements Predicate
{
    NamedEntity namedEntity;

    /**
     * Constructor. Create the predicate
     * 
     * @param aNamedEntity the named entity
     */
    public ShortNameEqualC(NamedEntity aNamedEntity)
    {
        namedEntity = aNamedEntity;
    }

    public boolean evaluate(Object o)
    {
        // check for null
        if (namedEntity == null) return (o == null);
        // This check only runs when namedEntity is non-null, so a null argument always evaluates
        // to false here.
        if (o == null) return (namedEntity == null);

        // return false if not a NamedEntity
        if (!(o instanceof NamedEntity)) return false;

        // check for equality of NamedEntity
        return ((NamedEntity) o).getShortName().equals(namedEntity.getShortName());
    }
}
