package com.galtaren.finance.trade.cache;

import com.galtaren.cache.ExpirableCache;
import com.galtaren.finance.trade.Trade;
import com.galtaren.user.User;

/**
 * Maintains an expirable cache of trades that can be reused across calls.
 */
public interface TradeCache extends ExpirableCache {
	/**
	 * Interface method to get the Trade given a Transaction Id and a user who is allowed access
	 * to the trade.
	 * @param transactionId The transactionID for the deal
	 * @param user The user who is querying the deal. If given, only a trade whose entry user is the same user is returned.
	 * @return The trade from the cache or the database, or null if none was found.
	 */
	public Trade get(String transactionId, User user);

	/**
	 * Interface method to add a trade to the cache or replace an existing one.
	 * @param trade The trade to be added to the cache.
	 */
	public void add(Trade trade);
}
