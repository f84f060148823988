package com.galtaren.finance.marketData.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.session.ejb.IdcSession;
import com.galtaren.time.IdcDateTime;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;

import javax.jms.JMSException;

/**
 * Published service interface for market data management.
 *
 * Methods in this interface are available to other modules when running
 * in the same server.
 *
 */
public interface MarketDataService extends IdcSession {

    /** The name used to lookup <code>MarketDataService</code> in JNDI. */
    public static final String JNDI_NAME = "MarketDataService";

    /**
     * Finds and returns MarketDataSet with the specified name and nearest
     * effectiveDateTime prior to 'now'.
     *
     * @param marketDataSetName
     * @return MarketDataSet.
     * @throws IdcNoSuchObjectException
     * @throws RemoteException
     */
    public MarketDataSet find(String marketDataSetName) throws IdcNoSuchObjectException, RemoteException;

    /**
     * Finds and returns MarketDataSet with the specified name and nearest
     * effective date prior to effectiveDate.
     *
     * @param marketDataSetName
     * @param effectiveDateTime
     * @return MarketDataSet.
     * @throws IdcNoSuchObjectException
     * @throws RemoteException
     */
    public MarketDataSet find(String marketDataSetName, IdcDateTime effectiveDateTime)
            throws IdcNoSuchObjectException, RemoteException;

    /**
     * Update will add an element with specified date if not already present
     * or replace an element with a new value if already present.
     *
     * Adds the update to a JMS topic in the database for business event
     * consumption.
     *
     * @param marketDataElement
     * @param jmsProperties
     * @throws RemoteException
     * @throws JMSException
     * @throws IOException
     */
    public void update(MarketDataElement marketDataElement, Map jmsProperties)
            throws RemoteException, JMSException, IOException;

    /**
     * Update a MarketDataElement in the Cache. The JMS update sent over is
     * a PUB/SUB or DURABLE PUB/SUB message depending on whether the
     * MarketDataElement is Realtime or not.
     *
     * @param marketDataElement
     * @param jmsProperties
     * @throws RemoteException
     * @throws JMSException
     * @throws IOException
     */
    public void updateRealtime(MarketDataElement marketDataElement, Map jmsProperties)
            throws RemoteException, JMSException, IOException;

    /**
     * Update a MarketDataElement in the Cache. The JMS update sent over is
     * a PUB/SUB or DURABLE PUB/SUB message depending on whether the
     * MarketDataElement is Realtime or not.
     *
     * @param destination
     * @param marketDataElement
     * @param jmsProperties
     * @throws RemoteException
     * @throws JMSException
     * @throws IOException
     */
    public void updateRealtime(String destination, MarketDataElement marketDataElement, Map jmsProperties)
            throws RemoteException, JMSException, IOException;

    /**
     * Roll a MarketDataSet to the specified effectiveDateTime.
     *
     * @param mds
     * @param effectiveDateTime
     * @throws RemoteException
     * @throws IdcException
     */
    public void roll(MarketDataSet mds, IdcDateTime effectiveDateTime) throws RemoteException, IdcException;

}
