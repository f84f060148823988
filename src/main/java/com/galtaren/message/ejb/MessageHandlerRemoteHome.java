package com.galtaren.message.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface used to look up and create MessageHandlerRemote instances.
 */
public interface MessageHandlerRemoteHome extends EJBHome
{
    /**
     * Create a new MessageHandlerRemote to process a message
     **/
    public MessageHandlerRemote create() 
    throws CreateException, RemoteException ;
}
