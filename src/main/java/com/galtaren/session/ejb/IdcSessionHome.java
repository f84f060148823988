/*
 * EJB home interface whose create method returns a remote IdcSession reference.
 */
package com.galtaren.session.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface IdcSessionHome extends EJBHome {

  public IdcSession create()
      throws RemoteException, CreateException;
}
