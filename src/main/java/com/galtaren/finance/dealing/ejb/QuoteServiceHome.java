/*
 * EJB home interface; create() hands out a remote QuoteService bean.
 */
package com.galtaren.finance.dealing.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface QuoteServiceHome extends EJBHome
{
  QuoteService create()
    throws CreateException, RemoteException;
}
