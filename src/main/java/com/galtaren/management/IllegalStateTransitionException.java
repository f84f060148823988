/*
 * Unchecked exception for a refused state change that can carry the from and to ObjectStates plus
 * a message; every constructor funnels into the three-argument one, leaving unset parts null.
 */
package com.galtaren.management;

public class IllegalStateTransitionException extends ManagementRuntimeException
{
    ObjectState fromState;

    ObjectState toState;

    public IllegalStateTransitionException()
    {
        this(null, null, null);
    }

    /**
     * BasicMachine throws only this form, so its getters return null.
     */
    public IllegalStateTransitionException(String s)
    {
        this(null, null, s);
    }

    public IllegalStateTransitionException(ObjectState fromState, ObjectState toState)
    {
        this(fromState, toState, null);
    }

    public IllegalStateTransitionException(ObjectState fromState, ObjectState toState, String s)
    {
        super(s);
        this.fromState = fromState;
        this.toState = toState;
    }

    public ObjectState getFromState()
    {
        return fromState;
    }

    public ObjectState getToState()
    {
        return toState;
    }
}
