/*
 * Remote EJB view of the session bean that returns the current transaction or starts a new one.
 */
package com.galtaren.session.ejb;

import com.galtaren.session.IdcTransaction;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface IdcSession extends EJBObject {

  public IdcTransaction getTransaction()
      throws RemoteException;

  public IdcTransaction newTransaction()
      throws RemoteException;
}
