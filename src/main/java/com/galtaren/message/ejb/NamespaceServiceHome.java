package com.galtaren.message.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface used to create NamespaceService session beans.
 */
public interface NamespaceServiceHome extends EJBHome
{
    /**
     * Create a session managed bean
     * 
     * @return NamespaceService
     */
    public NamespaceService create ()
        throws CreateException, RemoteException;
}
