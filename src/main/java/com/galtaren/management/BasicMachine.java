/*
 * Base lifecycle over the three Machine codes held in serverStatus, which guarded subclasses read
 * through status. Transitions are checked by hand: start from STOPPED or SUSPENDED, suspend only
 * from STARTED, resume only from SUSPENDED, while stop is accepted from any state and never
 * throws.
 */
package com.galtaren.management;

public abstract class BasicMachine implements Machine
{
    protected int serverStatus;

    public BasicMachine()
    {
        serverStatus = Machine.STOPPED;
        // Every new instance therefore leaves its constructor in STARTED; calling start again on
        // it then throws.
        start();
    }

    public void start() throws IllegalStateTransitionException
    {
        if (serverStatus == Machine.STOPPED || serverStatus == Machine.SUSPENDED)
            serverStatus = Machine.STARTED;
        else
            throw new IllegalStateTransitionException("Machine not currently in stopped or suspended state, cannot start.");
    }

    public void suspend() throws IllegalStateTransitionException
    {
        if (serverStatus == Machine.STARTED)
            serverStatus = Machine.SUSPENDED;
        else
            throw new IllegalStateTransitionException("Machine not currently in started state, cannot suspend.");
    }

    public void resume() throws IllegalStateTransitionException
    {
        if (serverStatus == Machine.SUSPENDED)
            serverStatus = Machine.STARTED;
        else
            throw new IllegalStateTransitionException("Machine not currently in suspended state, cannot resume.");
    }

    public void stop() throws IllegalStateTransitionException
    {
        serverStatus = Machine.STOPPED;
    }

    public int status()
    {
        return serverStatus;
    }
}
