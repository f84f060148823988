package com.galtaren.finance.marketData.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.message.MessageHandler;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.time.IdcDateTime;

import java.rmi.RemoteException;

/**
 * Published service interface for realtime market data.
 *
 * Methods in this interface are available to other modules when running
 * in the same server. Note that this interface inherits from
 * MarketDataService.
 *
 */
public interface RealtimeMarketDataService extends MarketDataService {

    /**
     * Subscribes to realtime market data updates for the specified MarketDataSet
     *
     * @param mds
     * @param mdemap
     * @param handler
     * @return ServiceSubscription.
     * @throws RemoteException
     */
    public ServiceSubscription subscribe(MarketDataSet mds,
            MarketDataElementMask mdemap,
            MessageHandler handler)
            throws RemoteException;

    /**
     * Subscribes to realtime market data updates using multiple filtered
     * subscriptions for the specified MarketDataSet
     *
     * @param destination
     * @param mds
     * @param mdemap
     * @param handler
     * @return ServiceSubscription.
     * @throws RemoteException
     */
    public ServiceSubscription subscribe(String destination, MarketDataSet mds, MarketDataElementMask mdemap,
            MessageHandler handler)
            throws RemoteException;

    /**
     * Subscribes to realtime market data updates using multiple filtered
     * subscriptions for the specified MarketDataSet
     *
     * @param destination
     * @param mds
     * @param selector
     * @param handler
     * @return ServiceSubscription.
     * @throws RemoteException
     */
    public ServiceSubscription subscribe(String destination, MarketDataSet mds, String selector,
            MessageHandler handler)
            throws RemoteException;

    /**
     * Persists the specified MarketDataSet in the database
     *
     * @param mds
     * @throws RemoteException
     */
    public void save(MarketDataSet mds) throws RemoteException;

    /**
     * Roll a MarketDataSet to the specified effectiveDateTime.
     *
     * @param mds
     * @param effectiveDateTime
     * @throws RemoteException
     * @throws IdcException
     */
    @Override
    public void roll(MarketDataSet mds, IdcDateTime effectiveDateTime) throws RemoteException, IdcException;

}
