/*
 * Lifecycle contract plus its state codes; the three codes are distinct ints that BasicMachine
 * stores one at a time and compares by equality.
 */
package com.galtaren.management;

public interface Machine
{
    int STARTED = 0x0002;

    int SUSPENDED = 0x0004;

    int STOPPED = 0x0010;

    public void start() throws IllegalStateTransitionException;

    public void suspend() throws IllegalStateTransitionException;

    public void resume() throws IllegalStateTransitionException;

    public void stop() throws IllegalStateTransitionException;

    public int status();
}
