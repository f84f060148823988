package com.galtaren.finance.positions.service;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.core.PositionVOBMessageHandler;
import com.galtaren.finance.positions.exception.DataServiceException;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.finance.trade.Trade;
import com.galtaren.user.Organization;

import java.sql.SQLException;
import java.util.List;

/**
 * Represents the interface to the Position Service. This class is responsible
 * for servicing clients who want Position information for arbitrary Trades, or
 * who want to be notified of Position changes for a particular context.
 * 
 */
public interface PositionService {

	/**
	 * Registers a new trade event. This trade event will then be processed by
	 * the position service.
	 * 
	 * @param trade
	 *            - the trade to be processed
	 * 
	 */
	public void registerTradeEvent(final Trade trade);

	/**
	 * Returns the current positions determined by the given criteria.
	 * 
	 * @throws SQLException
	 * @throws PositionSubscriptionException
	 */
	public List<FXNetPositionVOB> getPositions(
			PositionSubscriptionInfo subscriptionInfo) throws SQLException,
			PositionSubscriptionException;

	/**
	 * Returns the settled positions for the given organization.
	 * 
	 * @throws Exception
	 */
	public List<FXNetPositionVOB> getSettledPositions(
			PositionSubscriptionInfo psi) throws Exception;

	/**
	 * Requests notifications on Position changes for the designated parameters.
	 * Registers the PositionVOBMessageHandler as the recipient of messages in
	 * case watched Positions change.
	 * 
	 * @param subscriptionInfo
	 *            - the parameters defining the subscription criteria (i.e. FXNet
	 *            organization + currency pair)
	 * @param messageHandler
	 *            - the handler which will process messages indicating that a
	 *            PositionVOB has changed - in general, the message handler will
	 *            receive a PositionVOB matching teh subscription criteria.
	 * @throws PositionSubscriptionException
	 */
	public void subscribe(
			PositionSubscriptionInfo subscriptionInfo,
			PositionVOBMessageHandler messageHandler)
			throws PositionSubscriptionException;

	/**
	 * Cancels notifications on Position changes for the designated parameters.
	 * 
	 * @param subscriptionInfo
	 *            - the parameters defining the subscription criteria (i.e. FXNet
	 *            organization + currency pair)
	 * @return - true for successful unsubscriptions. Returns false, otherwise.
	 */
	public boolean unsubscribe(PositionSubscriptionInfo subscriptionInfo);

	/**
	 * Registers a cancelled trade. This cancelled trade will then be processed
	 * by the position service.
	 * 
	 * @param trade
	 *            - the trade to be processed
	 */
	public void cancelTrade(final Trade trade);

	/**
	 * Registers a rebooked trade. This rebooked trade will then be processed by
	 * the position service.
	 * 
	 * @param tp
	 *            - The counterparty that needs to be canceled
	 * @param newTrade
	 *            - trade is the trade that needs to be booked
	 * @param cptyAModified
	 *            - whether the original trade had PB on CptyA or not
	 * 
	 */
	public void rebookTrade(final Counterparty tp, final Trade newTrade,
			final boolean cptyAModified);

	/**
	 * Will clear the memory DB
	 * 
	 * @throws SQLException
	 * @throws DataServiceException
	 */
	public void clearMemoryDB() throws DataServiceException, SQLException;
	
	/**
	 * Will clear the memory DB data for the organization
	 * 
	 * @throws DataServiceException
	 * @throws SQLException
	 */
	public void clearMemoryDBForOrg(Organization org) throws DataServiceException, SQLException;

}
