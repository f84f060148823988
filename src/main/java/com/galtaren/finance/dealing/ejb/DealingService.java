package com.galtaren.finance.dealing.ejb;

import com.galtaren.message.query.QueryMessage;
import com.galtaren.session.ejb.IdcSession;

import java.rmi.RemoteException;

/**
 * The dealing service session interface.
 * <P>The dealing service allows a mechanism to query and retrieve
 * quotes.
 */
public interface DealingService extends IdcSession{

	/**
	 * Topic names matching the literal "REQUEST" and "QUOTE" strings that the service
	 * implementations compare against.
	 */
	public static final String REQUEST_TOPIC = "REQUEST";    
	public static final String QUOTE_TOPIC = "QUOTE";
    /**
     * Executes a query message and returns a query message with the results of the query.
     *
     * @param  query			The query message to execute.
     * @return 					The query message with the results.
	 * @exception  RemoteException 	Thrown if a remote error should occur.
     */
    public QueryMessage executeQuery(QueryMessage query) throws RemoteException;
}
