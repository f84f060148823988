/*
 * EJB home interface; create() hands out a remote RequestService bean.
 */
package com.galtaren.finance.dealing.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RequestServiceHome extends EJBHome {

   RequestService create() throws CreateException, RemoteException;
}
