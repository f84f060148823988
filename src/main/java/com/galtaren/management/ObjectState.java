/*
 * Wraps a single int state for comparison, and two instances are equal when their ints match. The
 * transition-attribute methods always throw UnSupportedOperationException, so callers can build
 * and compare states but cannot attach attributes.
 */
package com.galtaren.management;

import java.io.Serializable;
import java.util.Map;

public class ObjectState implements Serializable {

    /**
     * Sentinel for a state that was never set. The no-argument constructor leaves it in place, and
     * it equals only another unset state or one built with Integer.MIN_VALUE.
     */
    private static final int INVALID_STATE_INDEX = Integer.MIN_VALUE;

    private int state = INVALID_STATE_INDEX;

    public ObjectState() {
    }

    public ObjectState(int stateAsInt) {
        state = stateAsInt;
    }

    public void initTransitionAttributes(Map transitionAttributeMap) {
        throw new UnSupportedOperationException(
                "This operation is not supported currently.");
    }

    public void addTransitionAttribute(Object attributeName,
            Object attributeValue) {
        throw new UnSupportedOperationException(
                "This operation is not supported currently.");

    }

    public void resetTransitionAttributes() {
        throw new UnSupportedOperationException(
                "This operation is not supported currently.");

    }

    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject instanceof ObjectState) {
            ObjectState anotherState = (ObjectState) anObject;
            if (this.state == anotherState.state)
                return true;
        }
        return false;
    }
}
