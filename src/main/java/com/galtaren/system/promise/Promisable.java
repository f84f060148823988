package com.galtaren.system.promise;

import java.rmi.RemoteException;

/**
 * A mechanism through which delayed tasks are implemented. Specially suited to
 * implement a task that is expected to run for some time. The task is processed
 * in a separate thread, and the caller controls and observes it through a Promise.
 * */

public interface Promisable
{
    /**
     * Allows a PromiseCallback object to be passed in which will allow yielding by the
     * Promisable at strategic places. The PromiseCallback also exerts a veto power on
     * the process by giving the ok, or not. 
     * 
     * @return The result of the work, represented as a Java Object.
     * */
    public Object perform(PromiseCallback callback) throws RemoteException;

    /**
     * Gets the promised promise.
     * @return The promise representing the promised work, through which the client
     * can obtain the result and control the state of the work.
     * @throws RemoteException
     */
    public Promise promise() throws RemoteException;
}
