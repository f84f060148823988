/*
 * Keeps a database table of FX net positions per organization. It loads an organization's
 * positions once and then adjusts its rows as trade events arrive. A single shared instance
 * records in recordsMap which organizations' positions have been loaded; new and cancel events
 * only touch sides whose organization is in that map, while a rebook first loads any missing
 * organization. updateData opens one connection and dispatches each event to the new, cancel or
 * rebook handler, and those handlers call processCptyAEntry and processCptyBEntry, which turn
 * every FX leg into signed amounts, try an update through updatePosition and fall back to
 * insertRecord. Bulk loads go through initializeDataLoad, which feeds getRecords into postData,
 * and the truncate and clear methods empty the table and the map together.
 */
package com.galtaren.finance.positions.db;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.FXNetPositionVOBC;
import com.galtaren.finance.positions.PositionSubscriptionResult;
import com.galtaren.finance.positions.PositionsDBHandlerC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.event.CancelledTradeEvent;
import com.galtaren.finance.positions.event.NewTradeEvent;
import com.galtaren.finance.positions.event.RebookTradeEvent;
import com.galtaren.finance.positions.event.TradeEvent;
import com.galtaren.finance.positions.exception.DataServiceException;
import com.galtaren.finance.positions.service.PositionSubscriptionInfo;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.StopWatchC;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DBDataServiceProviderC implements DBDataService {
	/**
	 * The only instance, created when the class loads and returned by getDbServiceInstance, so
	 * every field below is shared by all callers.
	 */
	private static final DBDataService dbService = new DBDataServiceProviderC();
	private static final DBInitializer dbInitializer = new DBInitializer();
	/**
	 * Transaction IDs gathered by getRecords across all loaded organizations; being a set, an ID
	 * seen twice is kept once. getTradeIDSet hands out this same set, and neither truncateMemoryDB
	 * nor clearMemoryDBForOrg empties it.
	 */
	private final Set<String> IdsList = Collections.synchronizedSet(new HashSet<String>());
	protected final Log log = LogFactory.getLog(getClass());
	/**
	 * Keys are object IDs of organizations whose positions have been loaded into the table; every
	 * put in this class stores true, so only key presence matters. Entries are added after a load
	 * and removed by clearMemoryDBForOrg or truncateMemoryDB.
	 */
	private final Map<Long, Boolean> recordsMap = new ConcurrentHashMap<Long, Boolean>();
	/**
	 * Held only around the recheck and load in initializeDataLoad, so two callers of that method
	 * cannot load the same organization twice.
	 */
	private Lock LOAD_POSITIONS = new ReentrantLock();

	/**
	 * Creates the positions table when PositionTableHandlerC reports it absent, so a repeated
	 * initialize does nothing once the table exists.
	 */
	private static class DBInitializer implements initializer {
		public void initialize() throws SQLException {
			if (!PositionTableHandlerC.isTableExist()) {
				PositionTableHandlerC.createTable();
			}
		}
	}

	/**
	 * @return the dbServiceInstance
	 */
	public static DBDataService getDbServiceInstance() {
		return dbService;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.positions.db.DBDataService#getRecordsMap()
	 */
	public Set<Long> getRecordsMap() {
		// Read-only view over the live key set of recordsMap: later loads and clears show through
		// it, but callers cannot add or remove organizations.
		return Collections.unmodifiableSet(recordsMap.keySet());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.positions.db.DBDataService#postData(java.util.List)
	 */
	public void postData(final List<FXNetPositionVOB> inputData) throws SQLException {
		// Inserts every position as a new row on one connection with auto-commit off, so all
		// successful inserts become visible together at the commit after the loop. A row that
		// fails is logged and skipped and the loop moves on, so one bad position does not stop the
		// rest. An error from close or commit propagates after the connection is closed, and the
		// timing is then not logged.
		Connection conn = DBConnConfigurationServiceC.getConnection();
		conn.setAutoCommit(false);

		PreparedStatement statement = conn.prepareStatement(PositionDBHelperC.getNetPositionInsDML());
		StopWatchC watch = null;
		// A typed null, so the conditional below yields a java.sql.Date that setDate stores as SQL
		// NULL for a position without a settlement date.
		Date nullDate = null;
		if (LogFactory.isTimingEnabled(getClass())) {
			watch = LogFactory.getStopWatch(getClass(), "DBDataServiceProviderC.postData()");
		}

		try {
			// A missing sales dealer user gives 0 for both sales dealer columns and a missing
			// trade date gives NULL. The pair string is the two instruments' short names joined by
			// a slash, principal first, so EUR and USD give EUR/USD. Other accessors, such as the
			// trading party user, are dereferenced unchecked; a null there lands in the generic
			// catch below.
			for (Object ob : inputData) {
				FXNetPositionVOB position = (FXNetPositionVOB) ob;
				try {
					addPosition(statement, position.getPrincipalPayable(), position.getPrincipalReceivable(),
							position.getTradingParty().getObjectID(), position.getTradingPartyOrganization(),
							position.getSettlementDate() == null ? nullDate : position.getSettlementDate().asSqlDate(), position
									.getTradingPartyUser().getObjectID(), position.getSettlementInstrument().getObjectID(),
							position.getSettlementPayable(), position.getSettlementReceivable(), position.getLegalEntity()
									.getObjectID(), position.getPrincipalInstrument().getShortName() + '/'
									+ position.getSettlementInstrument().getShortName(), position.getOrganization()
									.getObjectID(), position.getUser().getObjectID(), position.getSDUser() != null ? position
									.getSDUser().getObjectID() : 0, position.getSDUser() != null ? position.getSDUser()
									.getOrganization().getObjectID() : 0, position.getPrincipalInstrument().getObjectID(),
							position.getTradeDate() == null ? null : position.getTradeDate().asSqlDate(), position
									.getSettlementMarketPayable(), position.getSettlementMarketReceivable());

					if (log.isDebugEnabled()) {
						StringBuilder statementBuilder = new StringBuilder(256);
						statementBuilder.append("insert statement : ").append(statement.toString());
						log.debug(statementBuilder.toString());
					}
					// One round trip per position on the reused statement; each addPosition call
					// rebinds all 24 parameters, so nothing carries over from the previous row.
					statement.executeUpdate();
				} catch (SQLException sqe) {
					// Insert errors never leave this loop. They are logged only when the message
					// does not contain NETPOSITON_IDX and the position either has no settlement
					// date or one whose year is not 2001.
					if (!sqe.getMessage().contains("NETPOSITON_IDX")
							&& (position.getSettlementDate() == null || position.getSettlementDate().getYear() != 2001)) {
						log.error("DBDataServiceProviderC.postData:: Exception while updating ", sqe);
					}
				} catch (Exception ee) {
					// Any other failure, such as a null nested field in the position, is logged
					// with the position text and that row is skipped.
					log.error("DBDataServiceProviderC.postData:: Exception while updating  " + position + ee);
				}
			}
			statement.close();
			conn.commit();
		} finally {
			conn.close();
		}
		if (watch != null) {
			watch.stopAndLog();
		}
	}

	/**
	 * Binds the 24 placeholders of the net position insert in the column order that statement
	 * expects; the caller executes it. Columns 18 to 22 are flags derived from the trading party
	 * organization, so tpOrgID must be non-null. Changing the insert SQL means changing these
	 * indexes in step.
	 */
	private void addPosition(PreparedStatement statement, double prinPayable, double prinReceivable, long tpID,
			Organization tpOrgID, Date settlDate, long tpUserID, long settlInstrID, double settlPayable, double settlRecv,
			long leID, String cp, long orgID, long userID, long sdUserID, long sdUserOrgID, long prinInstrID, Date tradeDate,
			double settlMarketPayable, double settlMarketRecv) throws SQLException {

		statement.setDouble(1, prinPayable);
		statement.setDouble(2, prinReceivable);
		statement.setLong(3, tpID);
		statement.setLong(4, tpOrgID.getObjectID());
		statement.setDate(5, settlDate);
		statement.setLong(6, tpUserID);
		statement.setLong(7, settlInstrID);
		statement.setDouble(8, settlPayable);
		statement.setDouble(9, settlRecv);
		statement.setLong(10, leID);
		statement.setString(11, cp);
		statement.setLong(12, orgID);
		statement.setLong(13, userID);
		statement.setLong(14, sdUserID);
		statement.setLong(15, sdUserOrgID);
		statement.setLong(16, prinInstrID);
		statement.setDate(17, tradeDate);
		statement.setBoolean(18, tpOrgID.isBroker());
		statement.setBoolean(19, tpOrgID.isExternalProvider());
		// Always the opposite of the external provider flag in column 19.
		statement.setBoolean(20, tpOrgID.isExternalProvider() ? false : true);
		// True only when the trading party organization has a broker organization whose object ID
		// equals orgID, the owning organization. For example, broker ID 42 with orgID 42 gives
		// true, orgID 7 gives false, and no broker gives false.
		statement
				.setBoolean(
						21,
						tpOrgID.getBrokerOrganization() == null ? false : tpOrgID.getBrokerOrganization().getObjectID() == orgID);
		statement.setBoolean(22, tpOrgID.isPrimeBroker());
		// The market-rate settlement amounts go last, after the flags.
		statement.setDouble(23, settlMarketPayable);
		statement.setDouble(24, settlMarketRecv);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.positions.db.DBDataService#getRecords(com.galtaren.user.Organization)
	 */
	public List<FXNetPositionVOB> getRecords(Organization organization) throws Exception {
		// Builds the position list from PositionsDBHandlerC.getAllPositions in the order returned,
		// collecting each row's transaction IDs along the way; a row with no ID list still
		// contributes its position.
		List<String> textIds = new ArrayList<String>();
		List<FXNetPositionVOB> positionList = new ArrayList<FXNetPositionVOB>();
		for (PositionSubscriptionResult row : PositionsDBHandlerC.getAllPositions(organization)) {
			if (row.getTxIds() != null)
				textIds.addAll(row.getTxIds());
			positionList.add(row.getPosition());
		}
		// IDs reach the shared set only after the whole result has been read, so an exception in
		// the loop adds none of them.
		IdsList.addAll(textIds);
		return positionList;
	}

	/**
	 * Reads positions for one organization from the configured position service server over HTTP,
	 * one serialized position per line, each decoded by FXNetPositionVOBC.deSerialize. Returns the
	 * decoded list, or an empty list when every line was blank or undecodable. Returns null when
	 * the URL cannot be opened or read, so callers can tell a failed fetch from an empty one.
	 */
	private List<FXNetPositionVOB> getPositionsFromPositionServiceServer(String org) {
		// The organization value is placed into the query string as given.
		String url1 = PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().getPositionServiceServerURL()
				+ "/admin/integral/admin/finance/trade/PositionsAPI.jsp?org=" + org;
		BufferedReader dataIS = null;
		List<FXNetPositionVOB> vobs = new ArrayList<FXNetPositionVOB>(64);
		try {
			dataIS = new BufferedReader(new InputStreamReader(new URL(url1).openStream()));

			String input = dataIS.readLine();
			while (input != null) {
				try {
					// The next line must be read before continue, otherwise the loop would test
					// the same blank line forever.
					if (input.trim().length() == 0) {
						input = dataIS.readLine();
						continue;
					}
					vobs.add(FXNetPositionVOBC.deSerialize(input));
				} catch (Exception eee) {
					// A line that cannot be decoded is logged and dropped, and reading continues
					// with the next line.
					log.error("DBDataServiceProviderC:: parsing failed for ob  " + input);
				}
				input = dataIS.readLine();
			}
			return vobs;
		} catch (Exception e) {
			log.error("DBDataServiceProviderC:: Exception url is  " + url1 + ". ", e);
			return null;
		}
	}

	/**
	 * Returns the shared synchronized set itself, not a copy. Single calls on it are synchronized,
	 * but iterating it needs a synchronized block on the set, per the Collections.synchronizedSet
	 * contract.
	 */
	public Set<String> getTradeIDSet() {
		return IdsList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.positions.db.DBDataService#updateData
	 * (com.galtaren.finance.positions.event.TradeEvent)
	 */
	public void updateData(final TradeEvent tradeEvent) throws SQLException, DataServiceException {
		//We wont process the intrafloor trades in Position Management Service
		if (CounterpartyUtilC.isIntraFloorTrade(tradeEvent.getTrade())) {
			log.warn("DBDataServiceProviderC.updateData():Intra floor trade not updated in Position Service; Trade ID : "
					+ tradeEvent.getTrade().getTransactionID());
			return;
		}

		StopWatchC watch = null;
		if (LogFactory.isTimingEnabled(getClass())) {
			watch = LogFactory.getStopWatch(getClass(), "DBDataServiceProviderC.updateData()");
		}

		// One connection serves the whole event, so the side A and side B updates and any fallback
		// inserts all run on it. No commit is issued here. On a SQLException or
		// DataServiceException the connection is rolled back before the exception is rethrown, and
		// it is closed on every path.
		final Connection conn = DBConnConfigurationServiceC.getConnection();
		try {
			// An event that is none of the three subtypes changes nothing but is still timed.
			if (tradeEvent instanceof NewTradeEvent) {
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder(256).append("trade with trx Id :").append(tradeEvent.getTrade().getTransactionID())
							.append(" and GUID : ").append(tradeEvent.getTrade().getGUID()).append("handled for new trade event")
							.toString());
				}
				handleNewTradeEvent(conn, tradeEvent);
			} else if (tradeEvent instanceof CancelledTradeEvent) {
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder(256).append("trade with trx Id :").append(tradeEvent.getTrade().getTransactionID())
							.append(" and GUID : ").append(tradeEvent.getTrade().getGUID())
							.append("handled for cancel trade event").toString());
				}
				handleCancelledTradeEvent(conn, tradeEvent);
			} else if (tradeEvent instanceof RebookTradeEvent) {
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder(256).append("trade with trx Id :").append(tradeEvent.getTrade().getTransactionID())
							.append(" and GUID : ").append(tradeEvent.getTrade().getGUID())
							.append("handled for rebook  trade event").toString());
				}
				handleRebookTradeEvent(conn, tradeEvent);
			}
		} catch (SQLException sq) {
			conn.rollback();
			throw sq;
		} catch (DataServiceException ds) {
			conn.rollback();
			throw ds;
		} finally {
			conn.close();
		}
		// Timing is logged only when the event finished without an exception.
		if (watch != null) {
			watch.stopAndLog();
		}
	}

	/**
	 * Inserts a single position row using the currency pair of the payment parameters. Currency1
	 * becomes the principal instrument and currency2 the settlement instrument. The sales dealer
	 * columns are 0 when there is no sales dealer user. If the execute fails, the statement is
	 * left open and the exception is rethrown.
	 */
	private void insertRecord(Connection conn, double principalPayable, double principalReceivable, LegalEntity tradingParty,
			Organization tradingPartyOrganization, IdcDate settlementDate, User tradingPartyUser, FXPaymentParameters params,
			double settlementPayable, double settlementReceivable, LegalEntity legalEntity, String cp, Organization organization,
			User user, IdcDate tradeDate, double settlementMarketPayable, double settlementMarketReceivable, User sdUser)
			throws SQLException {
		// Unlike postData, settlementDate and tradeDate are converted without a null check, so
		// both must be present. The currency IDs come from params, while the pair string cp is
		// stored exactly as the caller built it.
		PreparedStatement statement = conn.prepareStatement(PositionDBHelperC.getNetPositionInsDML());
		addPosition(statement, principalPayable, principalReceivable, tradingParty.getObjectID(), tradingPartyOrganization,
				settlementDate.asSqlDate(), tradingPartyUser.getObjectID(), params.getCurrency2().getObjectID(),
				settlementPayable, settlementReceivable, legalEntity.getObjectID(), cp, organization.getObjectID(), user
						.getObjectID(), sdUser != null ? sdUser.getObjectID() : 0, sdUser != null ? sdUser.getOrganization()
						.getObjectID() : 0, params.getCurrency1().getObjectID(), tradeDate.asSqlDate(), settlementMarketPayable,
				settlementMarketReceivable);

		if (log.isDebugEnabled()) {
			StringBuilder statementBuilder = new StringBuilder(256);
			statementBuilder.append("insert statement : ").append(statement.toString());
			log.debug(statementBuilder.toString());
		}
		try {
			statement.executeUpdate();
			statement.close();
		} catch (SQLException sqe) {
			log.error("Exception while insert of record :" + statement.toString());
			throw sqe;
		}
	}

	/**
	 * Binds the 20 placeholders of the position update statement from PositionDBHelperC. The six
	 * signed amounts go at 1 to 6, then user, trading party organization, trading party, trading
	 * party user, settlement and trade dates, pair, and five flags at 14 to 18. The owning
	 * organization and legal entity go last at 19 and 20. The order must match that SQL exactly,
	 * and every object argument and both dates are dereferenced, so none may be null.
	 */
	private void updatePosition(PreparedStatement statement1, double principalPayableA, double principalReceivableA,
			double settlementPayableA, double settlementReceivableA, LegalEntity tradingPartyA,
			Organization tradingPartyOrganizationA, User tradingPartyUserA, LegalEntity legalEntityA, Organization organizationA,
			User userA, IdcDate settlementDateA, String cp, IdcDate tradeDate, double settlementMarketPayableA,
			double settlementMarketReceivableA) throws SQLException {
		statement1.setDouble(1, principalPayableA);
		statement1.setDouble(2, principalReceivableA);
		statement1.setDouble(3, settlementPayableA);
		statement1.setDouble(4, settlementReceivableA);
		statement1.setDouble(5, settlementMarketPayableA);
		statement1.setDouble(6, settlementMarketReceivableA);
		statement1.setLong(7, userA.getObjectID());
		statement1.setLong(8, tradingPartyOrganizationA.getObjectID());
		statement1.setLong(9, tradingPartyA.getObjectID());
		statement1.setLong(10, tradingPartyUserA.getObjectID());
		statement1.setDate(11, settlementDateA.asSqlDate());
		statement1.setDate(12, tradeDate.asSqlDate());
		statement1.setString(13, cp);
		statement1.setBoolean(14, tradingPartyOrganizationA.isBroker());
		statement1.setBoolean(15, tradingPartyOrganizationA.isExternalProvider());
		// Opposite of the external provider flag at 15, as in addPosition.
		statement1.setBoolean(16, tradingPartyOrganizationA.isExternalProvider() ? false : true);
		// Same owner-broker test as column 21 of addPosition, here compared against
		// organizationA's object ID.
		statement1
				.setBoolean(
						17,
						tradingPartyOrganizationA.getBrokerOrganization() == null ? false
								: tradingPartyOrganizationA.getBrokerOrganization().getObjectID() == organizationA.getObjectID());

		statement1.setBoolean(18, tradingPartyOrganizationA.isPrimeBroker());
		statement1.setLong(19, organizationA.getObjectID());
		statement1.setLong(20, legalEntityA.getObjectID());

	}

	class InitializeLoadState {

	}

	/**
	 * Loads an organization's positions into the table once. A check outside the lock covers the
	 * common already-loaded case, and a recheck under LOAD_POSITIONS keeps concurrent callers from
	 * both loading. Returns true when this call performed the load and false when the first check
	 * already found the organization loaded.
	 */
	public boolean initializeDataLoad(PositionSubscriptionInfo subscriptionInfo) throws SQLException, DataServiceException {
		boolean status = false;
		if (!isSubscriptionExistsForOrg(subscriptionInfo.getOrganization())) {
			LOAD_POSITIONS.lock();
			try {
				if (!isSubscriptionExistsForOrg(subscriptionInfo.getOrganization())) {
					StopWatchC watch = null;
					if (LogFactory.isTimingEnabled(getClass())) {
						watch = LogFactory.getStopWatch(getClass(), "DBDataServiceProviderC.initializeDataLoad()");
					}
					// The organization is marked only after postData returns. If loading throws,
					// it stays unmarked so a later call tries again; until the put, new and cancel
					// events for it are skipped by isSubscriptionExistsForOrg.
					postData(getRecords(subscriptionInfo.getOrganization()));
					recordsMap.put(subscriptionInfo.getOrganization().getObjectID(), true);
					if (log.isDebugEnabled()) {
						log.debug("record added into record map for Organization Obj Id:"
								+ subscriptionInfo.getOrganization().getObjectID());
					}
					if (watch != null) {
						watch.stopAndLog();
					}
					status = true;
				} else if (log.isDebugEnabled()) {
					log.debug("Subscription already registered for  Organization Obj Id:"
							+ subscriptionInfo.getOrganization().getObjectID());
					status = true;
				}
			} catch (Exception e) {
				// Every failure, SQLException included, reaches the caller wrapped in
				// DataServiceException.
				throw new DataServiceException(e);
			} finally {
				// Released in finally so an exception during the load cannot leave the lock held.
				LOAD_POSITIONS.unlock();
			}
		}
		return status;
	}

	/**
	 * Returns the shared initializer, which creates the positions table if it does not exist yet.
	 */
	public DBInitializer getDbInitializer() {
		return dbInitializer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.positions.db.DBDataService#recordsExistForTrade(com.galtaren.finance.trade.Trade)
	 */
	public boolean recordsExistForTrade(final Trade trade) {
		// True when either side's legal entity organization has been loaded. Both counterparties
		// are cast to TradingParty, so a counterparty of another type throws ClassCastException.
		// The debug line reports only side A's ID.
		long CounterpartyAId = ((TradingParty) trade.getCounterpartyA()).getLegalEntityOrganization().getObjectID();
		long CounterpartyBId = ((TradingParty) trade.getCounterpartyB()).getLegalEntityOrganization().getObjectID();
		boolean exists = (recordsMap.containsKey(CounterpartyAId) || recordsMap.containsKey(CounterpartyBId));
		if (log.isDebugEnabled()) {
			StringBuilder statementBuilder = new StringBuilder(256);
			statementBuilder.append("record exists check for :").append(CounterpartyAId).append("is  ").append(exists);
			log.debug(statementBuilder.toString());
		}
		return exists;
	}

	public boolean isSubscriptionExistsForOrg(final Organization org) {
		// A lookup by object ID in recordsMap; org must be non-null.
		boolean exists = recordsMap.containsKey(org.getObjectID());
		if (log.isDebugEnabled()) {
			StringBuilder statementBuilder = new StringBuilder(256);
			statementBuilder.append("record exists check for :").append(org.getObjectID()).append("is  ").append(exists);
			log.debug(statementBuilder.toString());
		}
		return exists;
	}

	/**
	 * Deletes all rows from the Positions table
	 * 
	 * @throws DataServiceException
	 */
	public void truncateMemoryDB() throws SQLException, DataServiceException {
		// The index is dropped before the delete and recreated after it. If the delete or commit
		// throws, the connection is still closed, but createIndex is not reached and recordsMap
		// keeps its entries.
		PositionTableHandlerC.dropIndex();

		Connection conn = DBConnConfigurationServiceC.getConnection();
		try {
			PreparedStatement statement = conn.prepareStatement(PositionDBHelperC.getDeleteTableDML());

			statement.executeUpdate();
			statement.close();

			conn.commit();
		} finally {
			conn.close();
		}

		PositionTableHandlerC.createIndex();

		if (log.isDebugEnabled()) {
			log.debug("truncate memory db succeeded");
		}
		// With the map empty, new and cancel events skip every organization until it is loaded
		// again through initializeDataLoad or a rebook.
		recordsMap.clear();
		if (log.isDebugEnabled()) {
			log.debug("subscription info in db cache cleared");
		}

	}

	/**
	 * Deletes all rows from the Positions table for organization
	 * 
	 * @throws DataServiceException
	 */
	public void clearMemoryDBForOrg(Organization org) throws DataServiceException, SQLException {
		// Deletes only rows whose organization matches org's object ID, the statement's single
		// parameter, and commits before the connection closes.
		Connection conn = DBConnConfigurationServiceC.getConnection();
		try {
			PreparedStatement statement = conn.prepareStatement(PositionDBHelperC.getDeleteTableForOrgDML());
			statement.setLong(1, org.getObjectID());
			statement.executeUpdate();
			statement.close();
			conn.commit();
		} finally {
			conn.close();
		}

		if (log.isDebugEnabled()) {
			log.debug("truncate memory db for Org succeeded");
		}
		// Runs after the commit so the organization can be loaded afresh later; if the delete
		// throws, this line is not reached and the organization stays marked.
		recordsMap.remove(org.getObjectID());
		if (log.isDebugEnabled()) {
			log.debug("subscription info in db cache cleared");
		}

	}

	/**
	 * Private, so the static instance from getDbServiceInstance stays the only one.
	 */
	private DBDataServiceProviderC() {
		super();
	}

	/**
	 * Applies a trade to the position rows of side A, the party of getCptyTrade('A'), one FX leg
	 * at a time. For each leg it computes signed amounts from A's view and runs one update. When
	 * no row matched, it either inserts a row or throws DataServiceException. reverseAmount
	 * negates the amounts, persistRecordIfAbsent allows the insert, and oldCounterparty with
	 * isCptyAModified gives the row the identity it had before a rebook. Nothing is done when A's
	 * organization is an external provider.
	 */
	protected void processCptyAEntry(Connection conn, Trade trade, boolean isCptyAModified, Counterparty oldCounterparty,
			boolean reverseAmount, boolean persistRecordIfAbsent) throws SQLException, DataServiceException {
		LegalEntity legalEntityA;
		LegalEntity tradingPartyA;
		Organization tradingPartyOrganizationA;
		User tradingPartyUserA;
		Organization organizationA;
		User userA;
		double principalReceivableA;
		double principalPayableA;
		double settlementReceivableA;
		double settlementPayableA;
		double settlementMarketReceivableA;
		double settlementMarketPayableA;

		IdcDate settlementDateA;
		boolean isBuyingBase;
		double baseAmt;
		double termAmt;
		double termMarketAmt;
		int updateCount;
		String cp;

		CptyTrade cptyTradeA = trade.getCptyTrade('A');
		if (log.isDebugEnabled()) {
			// Debug-only notice; with no legs the loop below runs zero times and no row is
			// touched.
			if (trade.getTradeLegs().size() == 0) {
				log.debug("Trade with : " + trade.getGUID() + "does not have trade legs");
			}
			log.debug("processCptyAEntry:: Trade " + trade.getTransactionID() + ", LE Org is "
					+ cptyTradeA.getLegalEntity().getOrganization() + ", isExtProv "
					+ cptyTradeA.getLegalEntity().getOrganization().isExternalProvider());
		}

		// Don't process external providers. 
		if (cptyTradeA.getLegalEntity().getOrganization().isExternalProvider())
			return;

		// Legs are processed in order on the shared connection. If a later leg throws, earlier
		// legs' updates have already run and are undone only through updateData's rollback.
		for (Object obj : trade.getTradeLegs()) {

			FXLeg tradeLeg = (FXLeg) obj;
			FXPaymentParameters params = tradeLeg.getFXPayment();
			// Starts from A's current legal entity on each leg; the rebook branches below may
			// replace it.
			legalEntityA = cptyTradeA.getLegalEntity();

			if (cptyTradeA.getTradingParty() == null) {
				// Diagnostics only; the try stops an exception raised while composing these
				// messages from escaping.
				try {
					log.warn("DBDataServiceProviderC:::cptyTradeA : " + trade.getCounterpartyA());
					log.warn("DBDataServiceProviderC:::cptyTradeB : " + trade.getCounterpartyB());
					log.warn("DBDataServiceProviderC:::cptyTradeA : " + cptyTradeA);
					log.warn("DBDataServiceProviderC:::cptyTradeB  :" + trade.getCptyTrade('B'));
					log.warn("DBDataServiceProviderC:::cpty tradeA le : " + cptyTradeA.getLegalEntity() != null ? (cptyTradeA
							.getLegalEntity() + cptyTradeA.getLegalEntity().getShortName())
							: "  tple  :" + cptyTradeA.getTradingPartyLegalEntity() != null ? (cptyTradeA
									.getTradingPartyLegalEntity().getShortName()) : "  tporg :"
									+ cptyTradeA.getTradingPartyOrganization() != null ? (cptyTradeA.getTradingPartyOrganization()
									.getShortName()) : " user  :" + cptyTradeA.getUser() != null ? (cptyTradeA.getUser()
									.getShortName()) : "  tpUser  : " + cptyTradeA.getTradingPartyUser() != null ? (cptyTradeA
									.getTradingPartyUser().getShortName()) : "  ");
					log.warn("DbDataSericeProvider::TP null for trade : " + trade.getTransactionID());
				} catch (Exception e) {
					log.warn("Exception occured while priting debug message ", e);
				}

			}

			// Current trading party of side A, used unless a rebook branch replaces it.
			tradingPartyA = cptyTradeA.getTradingParty().getLegalEntity();

			// Rebook where side A was changed: the row to reverse belongs to the old
			// counterparty's legal entity. Its trading party is side B's counterparty as seen from
			// that old organization.
			if (oldCounterparty != null && isCptyAModified) {
				legalEntityA = CounterpartyUtilC.getLegalEntity(oldCounterparty);

				tradingPartyA = CounterpartyUtilC.getTradingParty(trade.getCounterpartyB(), legalEntityA.getOrganization())
						.getLegalEntity();
			} else if (oldCounterparty != null && !isCptyAModified) {

				// Rebook where side B was changed: A keeps its legal entity, but the trading party
				// becomes the old counterparty as seen from A's organization.
				tradingPartyA = CounterpartyUtilC.getTradingParty(oldCounterparty,
						trade.getCounterpartyA().getOrganization()).getLegalEntity();
				if (log.isDebugEnabled()) {
					log.debug("old counterparty is :" + oldCounterparty.getShortName());

					log.debug("Old tradingParty is  :" + tradingPartyA.getShortName() + "in cptya trade handle");
				}
			}
			// Derived from legalEntityA, so in a rebook with A changed the row is owned by the old
			// organization.
			organizationA = legalEntityA.getOrganization();
			userA = cptyTradeA.getUser();

			// Taken from the current cpty trade in every case; the rebook branches above change
			// neither this nor userA or tradingPartyUserA.
			tradingPartyOrganizationA = cptyTradeA.getTradingParty().getLegalEntityOrganization();

			settlementDateA = params.getValueDate();

			tradingPartyUserA = (cptyTradeA.getTradingPartyUser());

			cp = params.getCurrency1().getShortName() + '/' + params.getCurrency2().getShortName();
			isBuyingBase = params.isBuyingBaseCurrency();
			baseAmt = params.getBaseCurrencyAmount();
			termAmt = params.getVariableCurrencyAmount();
			termMarketAmt = params.getVariableCurrencyMarketAmount();

			// Reset per leg so one leg's amounts never add onto the next.
			principalReceivableA = 0.0d;
			principalPayableA = 0.0d;
			settlementReceivableA = 0.0d;
			settlementPayableA = 0.0d;
			settlementMarketReceivableA = 0.0d;
			settlementMarketPayableA = 0.0d;
			PreparedStatement statement1 = conn.prepareStatement(PositionDBHelperC.getPositionUpdateDML());
			// Side A buying base receives base and pays term. For example, 1,000,000 base against
			// 1,100,000 term with market amount 1,100,500 gives principal receivable 1,000,000,
			// settlement payable 1,100,000, settlement market payable 1,100,500 and zero for the
			// other three. With reverseAmount the same figures are negative. Selling base fills
			// principal payable and the two settlement receivables instead.
			if (isBuyingBase) {
				if (reverseAmount) {
					principalReceivableA -= baseAmt;
					settlementPayableA -= termAmt;
					settlementMarketPayableA -= termMarketAmt;
				} else {
					principalReceivableA += baseAmt;
					settlementPayableA += termAmt;
					settlementMarketPayableA += termMarketAmt;
				}
			} else {
				if (reverseAmount) {
					principalPayableA -= baseAmt;
					settlementReceivableA -= termAmt;
					settlementMarketReceivableA -= termMarketAmt;
				} else {
					principalPayableA += baseAmt;
					settlementReceivableA += termAmt;
					settlementMarketReceivableA += termMarketAmt;
				}
			}

			log.info("Update issued for Trade :" + trade.getTransactionID());
			updatePosition(statement1, principalPayableA, principalReceivableA, settlementPayableA, settlementReceivableA,
					tradingPartyA, tradingPartyOrganizationA, tradingPartyUserA, legalEntityA, organizationA, userA,
					settlementDateA, cp, trade.getTradeDate(), settlementMarketPayableA, settlementMarketReceivableA);
			if (log.isDebugEnabled()) {
				StringBuilder statementBuilder = new StringBuilder(256);
				statementBuilder.append("update statement : ").append(statement1.toString());
				log.debug(statementBuilder.toString());
				log.debug(" tid " + trade.getTransactionID() + ",termMarketAmt = " + termMarketAmt + ", termAmt " + termAmt);
			}
			// Zero means no row matched the values bound at 7 to 20.
			updateCount = statement1.executeUpdate();
			statement1.close();
			if (updateCount == 0) {
				IdcDate currentTradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
				// Cutoff is the current trade date minus the day count from
				// PositionsDBHandlerC.getPositionsMergedPriorDate(); for example, the 10th with a
				// count of 3 gives the 7th.
				IdcDate mergedPositions = currentTradeDate.subtractDays(PositionsDBHandlerC.getPositionsMergedPriorDate());
				// A reversal whose trade date and value date both fall before the cutoff finds no
				// row to reduce. Instead of failing, it inserts the negative amounts as a new row.
				boolean cancelSettledPositon = reverseAmount && trade.getTradeDate().isEarlierThan(mergedPositions)
						&& params.getValueDate().isEarlierThan(mergedPositions);
				if (cancelSettledPositon) {
					log.info("DBDataServiceProviderC.. Received cancel of Settled trade. Creating a position ");
				}
				// With persistRecordIfAbsent set a missing row is always inserted. A reversal with
				// no matching row outside the settled case throws, and updateData then rolls back
				// the whole event.
				if (persistRecordIfAbsent || cancelSettledPositon) {
					log.info("Insert issued for Trade :" + trade.getTransactionID());
					// The inserted row's sales dealer columns come from the sales dealer user of
					// the trade behind cptyTradeA.
					insertRecord(conn, principalPayableA, principalReceivableA, tradingPartyA, tradingPartyOrganizationA,
							settlementDateA, tradingPartyUserA, params, settlementPayableA, settlementReceivableA, legalEntityA,
							cp, organizationA, userA, trade.getTradeDate(), settlementMarketPayableA,
							settlementMarketReceivableA, cptyTradeA.getTrade().getSalesDealerUser());
				} else {
					log.error("Cancel Trade issued when there are no updatable record for Trade :"
							+ cptyTradeA.getTrade().getTransactionID());
					throw new DataServiceException("Cancel Trade issued when there are no updatable record for Trade :"
							+ cptyTradeA.getTrade().getTransactionID());
				}
			}
		}
	}

	/**
	 * Same procedure as processCptyAEntry for side B, the party of getCptyTrade('B'), with the
	 * amounts mirrored because B holds the opposite side of each leg. The rebook branches are
	 * mirrored too, keyed on the same isCptyAModified flag. The external provider check uses B's
	 * organization.
	 */
	protected void processCptyBEntry(Connection conn, Trade trade, boolean isCptyAModified, Counterparty oldCounterparty,
			boolean reverseAmount, boolean persistRecordIfAbsent) throws SQLException, DataServiceException {
		LegalEntity legalEntityB;
		LegalEntity tradingPartyB;
		Organization tradingPartyOrganizationB;
		User tradingPartyUserB;
		Organization organizationB;
		User userB;
		double principalReceivableB;
		double principalPayableB;
		double settlementReceivableB;
		double settlementPayableB;
		double settlementMarketReceivableB;
		double settlementMarketPayableB;

		IdcDate settlementDateB;
		boolean isBuyingBase;
		double baseAmt;
		double termAmt;
		double termMarketAmt;
		String cp;
		int updateCount;

		CptyTrade cptyTradeB = trade.getCptyTrade('B');
		if (log.isDebugEnabled()) {
			log.debug("processCptyBEntry:: Trade " + trade.getTransactionID() + ", LE Org is "
					+ cptyTradeB.getLegalEntity().getOrganization() + ", isExtProv "
					+ cptyTradeB.getLegalEntity().getOrganization().isExternalProvider());
		}
		// Don't process external providers. 
		if (cptyTradeB.getLegalEntity().getOrganization().isExternalProvider())
			return;

		for (Object obj : trade.getTradeLegs()) {

			FXLeg tradeLeg = (FXLeg) obj;
			FXPaymentParameters params = tradeLeg.getFXPayment();

			legalEntityB = cptyTradeB.getLegalEntity();
			// Current trading party of side B, replaced below only for a rebook.
			tradingPartyB = cptyTradeB.getTradingParty().getLegalEntity();

			// Rebook where side B was changed (isCptyAModified false): the row to reverse belongs
			// to the old counterparty's legal entity. Its trading party is side A's counterparty
			// as seen from that old organization.
			if (oldCounterparty != null && !isCptyAModified) {
				legalEntityB = CounterpartyUtilC.getLegalEntity(oldCounterparty);

				tradingPartyB = CounterpartyUtilC.getTradingParty(trade.getCounterpartyA(), legalEntityB.getOrganization())
						.getLegalEntity();

			} else if (oldCounterparty != null && isCptyAModified) {
				if (log.isDebugEnabled()) {
					log.debug("old counterparty is :" + oldCounterparty.getShortName());
					log.debug("trade.getCounterpartyA() is  :" + trade.getCounterpartyA() + "in cptyb trade handle");
					log.debug("trade.getCounterpartyA().getOrganization() is  :" + trade.getCounterpartyA().getOrganization()
							+ "in cptyb trade handle");
					log.debug("CounterpartyUtilC.getTradingParty is  :"
							+ CounterpartyUtilC.getTradingParty(oldCounterparty, trade.getCounterpartyB().getOrganization()));
				}
				// Rebook where side A was changed: B keeps its legal entity, and its trading party
				// becomes the old counterparty as seen from B's organization.
				tradingPartyB = CounterpartyUtilC.getTradingParty(oldCounterparty, trade.getCounterpartyB().getOrganization())
						.getLegalEntity();
				if (log.isDebugEnabled()) {
					log.debug("Old tradingParty is  :" + tradingPartyB.getShortName() + "in cptyb trade handle");
				}

			}

			if (cptyTradeB.getTradingParty() == null) {
				// Diagnostics only, guarded so an exception while building the message does not
				// escape.
				try {
					log.warn("DbDataSericeProvider::cptyb trade le : " + cptyTradeB.getLegalEntity() != null ? (cptyTradeB
							.getLegalEntity() + cptyTradeB.getLegalEntity().getShortName())
							: "  tple  :" + cptyTradeB.getTradingPartyLegalEntity() != null ? (cptyTradeB
									.getTradingPartyLegalEntity().getShortName()) : "  tporg :"
									+ cptyTradeB.getTradingPartyOrganization() != null ? (cptyTradeB.getTradingPartyOrganization()
									.getShortName()) : " user  :" + cptyTradeB.getUser() != null ? (cptyTradeB.getUser()
									.getShortName()) : "  tpUser  : " + cptyTradeB.getTradingPartyUser() != null ? (cptyTradeB
									.getTradingPartyUser().getShortName()) : "  ");
					log.warn("DbDataSericeProvider::TP null for trade : " + trade.getTransactionID());
				} catch (Exception e) {
					log.warn("Exception occured while priting debug message ", e);
				}

			}
			// Derived from legalEntityB, so in a rebook with B changed the row is owned by the old
			// organization.
			organizationB = legalEntityB.getOrganization();
			userB = cptyTradeB.getUser();

			// Taken from the current cpty trade in every case, unaffected by the rebook branches.
			tradingPartyOrganizationB = cptyTradeB.getTradingParty().getLegalEntityOrganization();

			settlementDateB = params.getValueDate();

			tradingPartyUserB = cptyTradeB.getTradingPartyUser();

			cp = params.getCurrency1().getShortName() + '/' + params.getCurrency2().getShortName();
			isBuyingBase = params.isBuyingBaseCurrency();
			baseAmt = params.getBaseCurrencyAmount();
			termAmt = params.getVariableCurrencyAmount();
			termMarketAmt = params.getVariableCurrencyMarketAmount();

			// Reset per leg so amounts never carry from one leg to the next.
			principalReceivableB = 0.0d;
			principalPayableB = 0.0d;
			settlementReceivableB = 0.0d;
			settlementPayableB = 0.0d;
			settlementMarketReceivableB = 0.0d;
			settlementMarketPayableB = 0.0d;

			// When the leg buys base, side B sells it, so principal payable and the two settlement
			// receivables get the amounts. For example, base 1,000,000 against term 1,100,000
			// gives principal payable 1,000,000 and settlement receivable 1,100,000; reversing
			// gives -1,000,000 and -1,100,000. Otherwise B receives base and pays term.
			if (isBuyingBase) {
				if (!reverseAmount) {
					principalPayableB += baseAmt;
					settlementReceivableB += termAmt;
					settlementMarketReceivableB += termMarketAmt;
				} else {
					principalPayableB -= baseAmt;
					settlementReceivableB -= termAmt;
					settlementMarketReceivableB -= termMarketAmt;
				}
			} else {
				if (!reverseAmount) {
					principalReceivableB += baseAmt;
					settlementPayableB += termAmt;
					settlementMarketPayableB += termMarketAmt;
				} else {
					principalReceivableB -= baseAmt;
					settlementPayableB -= termAmt;
					settlementMarketPayableB -= termMarketAmt;
				}
			}

			PreparedStatement statement1 = conn.prepareStatement(PositionDBHelperC.getPositionUpdateDML());

			updatePosition(statement1, principalPayableB, principalReceivableB, settlementPayableB, settlementReceivableB,
					tradingPartyB, tradingPartyOrganizationB, tradingPartyUserB, legalEntityB, organizationB, userB,
					settlementDateB, cp, trade.getTradeDate(), settlementMarketPayableB, settlementMarketReceivableB);

			if (log.isDebugEnabled()) {
				StringBuilder statementBuilder = new StringBuilder(256);
				statementBuilder.append("update statement : ").append(statement1.toString());
				log.debug(statementBuilder.toString());
				log.debug("processCptyBEntry:: tid " + trade.getTransactionID() + ",termMarketAmt = " + termMarketAmt
						+ ", termAmt " + termAmt);
			}

			updateCount = statement1.executeUpdate();
			statement1.close();

			if (updateCount == 0) {
				IdcDate currentTradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
				// Same cutoff as for side A: the current trade date minus the configured number of
				// days.
				IdcDate mergedPositions = currentTradeDate.subtractDays(PositionsDBHandlerC.getPositionsMergedPriorDate());
				boolean cancelSettledPositon = reverseAmount && trade.getTradeDate().isEarlierThan(mergedPositions)
						&& params.getValueDate().isEarlierThan(mergedPositions);
				if (cancelSettledPositon) {
					log.info("DBDataServiceProviderC.. Received cancel of Settled trade. Creating a position ");
				}

				// Inserts when allowed or when a settled trade is being reversed; any other
				// reversal without a matching row throws and the event is rolled back by
				// updateData.
				if (persistRecordIfAbsent || cancelSettledPositon) {
					log.info("Insert issued for Trade :" + trade.getTransactionID());
					insertRecord(conn, principalPayableB, principalReceivableB, tradingPartyB, tradingPartyOrganizationB,
							settlementDateB, tradingPartyUserB, params, settlementPayableB, settlementReceivableB, legalEntityB,
							cp, organizationB, userB, trade.getTradeDate(), settlementMarketPayableB,
							settlementMarketReceivableB, cptyTradeB.getTrade().getSalesDealerUser());
				} else {
					log.error("Cancel Trade issued when there are no updatable record for Trade :"
							+ cptyTradeB.getTrade().getTransactionID());
					throw new DataServiceException("Cancel Trade issued when there are no updatable record for Trade :"
							+ cptyTradeB.getTrade().getTransactionID());
				}

			}
		}

	}

	/**
	 * Books a new trade. Each side whose organization is loaded gets the leg amounts added, with
	 * an insert when no row exists yet; side A runs before side B. A side whose organization is
	 * not loaded is skipped.
	 */
	void handleNewTradeEvent(Connection conn, TradeEvent tradeEvent) throws SQLException, DataServiceException {
		Trade trade = tradeEvent.getTrade();
		Organization CounterpartyA = ((TradingParty) trade.getCounterpartyA()).getLegalEntityOrganization();
		Organization CounterpartyB = ((TradingParty) trade.getCounterpartyB()).getLegalEntityOrganization();

		if (isSubscriptionExistsForOrg(CounterpartyA)) {
			processCptyAEntry(conn, trade, false, null, false, true);
		}
		if (isSubscriptionExistsForOrg(CounterpartyB)) {
			processCptyBEntry(conn, trade, false, null, false, true);
		}

	}

	/**
	 * Cancels a trade. Each loaded side gets the amounts subtracted, with inserts allowed only in
	 * the settled-trade case, so a loaded side without a matching row makes the method throw.
	 */
	void handleCancelledTradeEvent(Connection conn, TradeEvent tradeEvent) throws SQLException, DataServiceException {
		Trade trade = tradeEvent.getTrade();
		Organization CounterpartyA = ((TradingParty) trade.getCounterpartyA()).getLegalEntityOrganization();
		Organization CounterpartyB = ((TradingParty) trade.getCounterpartyB()).getLegalEntityOrganization();

		if (isSubscriptionExistsForOrg(CounterpartyA)) {
			processCptyAEntry(conn, trade, false, null, true, false);
		}
		if (isSubscriptionExistsForOrg(CounterpartyB)) {
			processCptyBEntry(conn, trade, false, null, true, false);
		}

	}

	//When a rebook event fires, the trade will have different counterparty and counterparty trade initially.
	//First thing is we have to remove the record and post the data.

	void handleRebookTradeEvent(Connection conn, TradeEvent tradeEvent) throws SQLException, DataServiceException {
		Trade trade = tradeEvent.getTrade();
		if (trade.getCoveredTradeTxId() != null) {
		}

		// The cast holds because updateData calls this handler only for RebookTradeEvent.
		Counterparty oldCP = ((RebookTradeEvent) tradeEvent).getOldCounterParty();
		boolean isCptyAModified = ((RebookTradeEvent) tradeEvent).isCptyAModified();

		Organization CounterpartyB = ((TradingParty) trade.getCounterpartyB()).getLegalEntityOrganization();
		Organization CounterpartyA = ((TradingParty) trade.getCounterpartyA()).getLegalEntityOrganization();

		// Both organizations are loaded first if needed, B then A, so the reversal below has rows
		// to update on either side. A failure while loading aborts the rebook with a
		// DataServiceException before either side's rows are adjusted.
		try {
			if (!isSubscriptionExistsForOrg(CounterpartyB)) {
				postData(getRecords(CounterpartyB));
				recordsMap.put(CounterpartyB.getObjectID(), true);
			}

			if (!isSubscriptionExistsForOrg(CounterpartyA)) {
				postData(getRecords(CounterpartyA));
				recordsMap.put(CounterpartyA.getObjectID(), true);
			}
		} catch (Exception e) {
			log.error("exception occured in rebook trade while posting records for Organization :"
					+ CounterpartyB.getShortName());
			throw new DataServiceException(e);
		}

		// Step one reverses the original booking under the identity it had before the rebook.
		// Amounts are negated and no insert is allowed, so a missing row throws unless the trade
		// is settled past the cutoff.
		processCptyAEntry(conn, trade, isCptyAModified, oldCP, true, false);
		processCptyBEntry(conn, trade, isCptyAModified, oldCP, true, false);
		if (log.isDebugEnabled()) {
			log.debug("before adding records in the memory for rebook");
		}
		// Step two books the trade under its current counterparties with inserts allowed, so the
		// two steps together move the amounts from the old rows to the new ones. Because the
		// reversal runs first, a reversal failure throws before the new amounts are added, and
		// updateData then rolls back both.
		processCptyAEntry(conn, trade, false, null, false, true);
		processCptyBEntry(conn, trade, false, null, false, true);

	}
}
