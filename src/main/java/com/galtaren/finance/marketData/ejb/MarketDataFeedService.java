package com.galtaren.finance.marketData.ejb;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.session.ejb.IdcSession;

import java.rmi.RemoteException;

/**
 * Published service interface for input and output adapters for market data
 * feeds.
 *
 */

public interface MarketDataFeedService extends IdcSession {

    /**
     * Starts the market data feed.
     * 
     * @throws RemoteException
     */    
    public void start() throws RemoteException;
    
    /**
     * Stops the market data feed.
     * 
     * @throws RemoteException
     */
    public void stop() throws RemoteException;
    
    /**
     * Subscribes to FX market data for the given currency pair and tenor.
     * 
     * @param stgBuyCurrency
     * @param stgSellCurrency
     * @param profile
     * @throws RemoteException
     */
    public void subscribeFX(Currency stgBuyCurrency, Currency stgSellCurrency, Tenor profile) throws RemoteException;    
    
    /**
     * Removes the FX market data subscription for the given currency pair and tenor.
     * 
     * @param stgBuyCurrency
     * @param stgSellCurrency
     * @param profile
     * @throws RemoteException
     */
    public void unSubscribeFX(Currency stgBuyCurrency, Currency stgSellCurrency, Tenor profile) throws RemoteException;    
    
    /**
     * Subscribes to interest rate market data for the given instrument,
     * rate index and tenor.
     * 
     * @param stgCurrency
     * @param stgRateIndex
     * @param profile
     * @throws RemoteException
     */
    public void subscribeIR(Instrument stgCurrency, InterestRateIndexClassification stgRateIndex,
            Tenor profile) throws RemoteException ;
    
    /**
     * Removes the interest rate market data subscription for the given
     * instrument, rate index and tenor.
     * 
     * @param stgCurrency
     * @param stgRateIndex
     * @param profile
     * @throws RemoteException
     */
    public void unSubscribeIR(Instrument stgCurrency, InterestRateIndexClassification stgRateIndex,
            Tenor profile) throws RemoteException ;
    
    
}
