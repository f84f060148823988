/*
 * EJB home interface whose create method returns a remote ServiceFactory reference.
 */
package com.galtaren.session.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ServiceFactoryHome extends EJBHome {

  public ServiceFactory create()
      throws RemoteException, CreateException;
}
