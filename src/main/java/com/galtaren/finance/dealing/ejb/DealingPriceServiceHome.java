package com.galtaren.finance.dealing.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * EJB home used to create DealingPriceService remote instances.
 */
public interface DealingPriceServiceHome extends EJBHome
{
  /**
   * Creation failures surface to callers as CreateException or RemoteException.
   */
  DealingPriceService create()
    throws CreateException, RemoteException;
}
