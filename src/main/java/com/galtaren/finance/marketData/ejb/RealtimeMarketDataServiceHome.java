package com.galtaren.finance.marketData.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * EJB home for the realtime market data service; clients look it up under JNDI_NAME and call
 * create to obtain the remote interface.
 */
public interface RealtimeMarketDataServiceHome extends EJBHome
{
  /**
   * JNDI name for the RealtimeMarketDataService
   */
  static final String JNDI_NAME = "RealtimeMarketDataService";

  /**
   * Creates a RealtimeMarketDataService
   * @return instance of the RealtimeMarketDataService
   * @exception CreateException if create fails
   * @exception RemoteException if RMI fails
   */
  RealtimeMarketDataService create()
    throws CreateException, RemoteException;
}
