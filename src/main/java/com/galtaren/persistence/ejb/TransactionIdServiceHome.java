/*
 * Declares the EJB home interface whose create() returns a TransactionIdService bean to clients.
 */
package com.galtaren.persistence.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TransactionIdServiceHome extends EJBHome 
{
  TransactionIdService create() throws CreateException, RemoteException;
}
