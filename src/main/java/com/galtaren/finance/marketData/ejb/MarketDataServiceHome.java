package com.galtaren.finance.marketData.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for market data management EJB.
 *
 */

public interface MarketDataServiceHome extends EJBHome {

    /**
     * Creates a new <code>MarketDataService</code> bean instance.
     *
     * @return MarketDataService.
     * @throws RemoteException
     * @throws CreateException
     */
    public MarketDataService create() throws CreateException, RemoteException;

}
