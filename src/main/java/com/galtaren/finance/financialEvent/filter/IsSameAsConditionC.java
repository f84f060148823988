package com.galtaren.finance.financialEvent.filter;

import com.galtaren.persistence.Entity;

/**
 * ObjectCondition that returns true if the entity passed in is same as a specified one, otherwise returns false.
 *
 */
public class IsSameAsConditionC extends ObjectConditionC {
    Entity entity;

    /**
     * Creates a instance on condition that returns true if the object passed in is same as e.
     *
     * @param e the specified entity.
     */
    public IsSameAsConditionC(Entity e) {
        this.entity = e;
    }

    /**
     * Returns true if the entity passed in is same as a specified entity, otherwise returns false.
     */
    public boolean isTrueFor(Object o) {
        // Both null is a match; a null entity with a non-null object is not.
        if (entity == null) {
            return o == null;
        } else if (o == null) {
            return entity == null;
        } else if (!(o instanceof Entity)) {
            return false;
        } else {
            // isSameAs is called on the argument, not on the stored entity, so the argument's
            // implementation decides the result.
            return ((Entity) o).isSameAs(entity);
        }
    }
}
