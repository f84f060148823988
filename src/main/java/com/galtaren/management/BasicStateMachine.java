/*
 * Keeps a current ObjectState that subclasses govern through isTransitionAllowedTo and observe
 * through notifyStateTransition; transitTo applies a change only while the inherited lifecycle is
 * STARTED.
 */
package com.galtaren.management;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BasicStateMachine extends BasicMachine
{
    private ObjectState currentState;
    protected Collection objectStates;

    public BasicStateMachine()
    {
        super();
        currentState = new ObjectState();
        objectStates = new ArrayList();
    }

    protected void _verifyAccess() throws IllegalAccessException
    {
        if (status() != Machine.STARTED)
        {
            throw new IllegalAccessException("Machine currently not started.");
        }
    }

    public abstract boolean isTransitionAllowedTo(ObjectState objectState);

    public abstract void notifyStateTransition(ObjectState from, ObjectState to);

    public void transitTo(ObjectState objectState)
        throws IllegalAccessException, IllegalStateTransitionException
    {
        _verifyAccess();
        if (isTransitionAllowedTo(objectState))
        {
            // The outgoing state joins the history before the swap, and the hook runs last, seeing
            // the new state as current; a refused transition changes nothing and throws nothing.
            objectStates.add(currentState);
            ObjectState previousState = currentState;
            currentState = objectState;
            notifyStateTransition(previousState, currentState);
        }
    }
}
