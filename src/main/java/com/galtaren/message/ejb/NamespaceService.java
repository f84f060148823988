package com.galtaren.message.ejb;

import com.galtaren.persistence.Namespace;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the NamespaceService session bean.
 */
public interface NamespaceService extends EJBObject
{
    /**
     * Lookup name used for this bean's home.
     */
    public final static String JNDI_NAME = "NamespaceService";

    /**
     * Stores the given namespace; the bean class accepts the call and changes nothing.
     */
    public void update (Namespace aNamespace)
        throws RemoteException;

    /**
     * Retrieves a <code>Namespace</code> from the given path.
     *
     * @param namespacePath
     *            The path of the namespace to retrieve.
     * @exception RemoteException
     */
    public Namespace findNamespaceFromPath (String namespacePath)
        throws RemoteException;
}
