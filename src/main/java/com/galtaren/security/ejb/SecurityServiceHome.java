/*
 * EJB home interface whose create method returns a remote SecurityService reference.
 */
package com.galtaren.security.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SecurityServiceHome extends EJBHome {

    public SecurityService create() throws CreateException, RemoteException;
}
