package com.galtaren.finance.positions.db;

import com.galtaren.finance.positions.service.DataService;
import com.galtaren.finance.trade.Trade;
import com.galtaren.user.Organization;

import java.sql.SQLException;
import java.util.Set;

/**
 * Interface which defines the data service for
 * persistent data.
 *
 */
public interface DBDataService extends DataService {
	
	/**
	 * Returns the list of Trade IDs
	 *
	 * @return Set<String> which represents set of TradeID's 
	 */
	public Set<String> getTradeIDSet();
	
	/**
	 * Checks if the records exist for a trade
	 * 
	 * @param trade
	 * @return boolean
	 */
	public boolean recordsExistForTrade(Trade trade);
	
	/**
	 * Checks if the subscription exists for an organization
	 * 
	 * @param org
	 * @return boolean
	 */
	public boolean isSubscriptionExistsForOrg(Organization org);
	
	/**
	 * Returns initializer defined for Raw DB service
	 * 
	 * @return initializer
	 */
	public initializer getDbInitializer();
	
	/**
	 * Interface which defines the initializer for DB data service.
	 *
	 */
	public interface initializer {
		/**
		 * Initializes the DB data service
		 * 
		 * @throws SQLException
		 */
		public void initialize() throws SQLException;
	}
	
}
