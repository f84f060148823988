package com.galtaren.system.promise;

import java.rmi.RemoteException;

/**
 * Handle to work that is performed asynchronously by a Promisable.
 * */
public interface Promise
{


    /***
     * Transfers the state flag of the concrete promise to RESUME.  
     * This indicates that the Promised work should be resumed. This is
     * only an attempt; the promise decides whether to act on it.
     * */
    public void attemptToResume() throws RemoteException;


    /***
     * Transfers the state flag of the concrete promise to STOP.
     * This indicates that the Promisable should stop at some moment when it 
     * decides to ok such a request. The client should not rely on the
     * request succeeding.
     * */
    public void attemptToStop() throws RemoteException;

    /***
     * Transfers the state flag of the concrete promise to SUSPEND.
     * This indicates that the Promisable should suspend at the next yield point.
     * The client should not rely on the request succeeding.
     * */
    public void attemptToSuspend() throws RemoteException;


    /***
     * Returns the final result of processing by the underlying worker object. 
     * This method blocks until the promised work is completed.
     * 
     * @return The result from the Promisable.
     * */
    public Object getResult() throws RemoteException;

    /***
     * The status could be used by the client to know the exact state of the 
     * promised - in appropriate cases. The status object should be an instance 
     * of an appropriate class and not just a flag. The owner can use instanceof 
     * to recognize the object. 
     * 
     * @return The status of the underlying worker object. 
     * */
    public Object getStatus() throws RemoteException;

    /***
     *  Informs the client that Promisable work has completed
     * */
    public boolean isCompleted() throws RemoteException;


}
