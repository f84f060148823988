package com.galtaren.finance.financialEvent.filter;

import com.galtaren.persistence.NamedEntity;

/**
 * ObjectCondition that returns true if the short name of the namedEntity passed in is equal to that of a specified
 * namedEntity, returns false otherwise.
 *
 */
public class ShortNameEqualC extends ObjectConditionC {
    NamedEntity namedEntity;

    /**
     * Creates a instance of a condition that returns true if the short name of object is same as that of
     * namedEntity, returns false otherwise.
     *
     * @param aNamedEntity the namedEntity to compare
     */
    public ShortNameEqualC(NamedEntity aNamedEntity) {
        namedEntity = aNamedEntity;
    }

    /**
     * Returns true is the short name of the object equals to the short name of the namedEntity that this
     * ShortNameEqual predicate compares to, otherwise returns false.
     */
    public boolean isTrueFor(Object o) {
        // Both null is a match; a null configured entity with a non-null object is not.
        if (namedEntity == null) {
            return o == null;
        } else if (o == null) {
            return namedEntity == null;
        } else if (!(o instanceof NamedEntity)) {
            return false;
        } else {
            // A null short name on the argument throws NullPointerException; a null short name on
            // namedEntity only gives false.
            return ((NamedEntity) o).getShortName().equals(namedEntity.getShortName());
        }
    }
}
