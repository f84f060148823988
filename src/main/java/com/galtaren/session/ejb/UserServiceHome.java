/*
 * EJB home interface whose create method returns a remote UserService reference.
 */
package com.galtaren.session.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface UserServiceHome extends EJBHome {
  public UserService create() throws CreateException, RemoteException;
}
