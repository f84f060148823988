package com.galtaren.finance.trade.cache;

import com.galtaren.cache.ExpirableCacheC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.user.User;

import java.util.Collection;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Concrete implementation of the trade cache.
 */
public class TradeCacheC extends ExpirableCacheC implements TradeCache {

    private static TradeCacheC _tradeCache = new TradeCacheC();

    /**
     * Constructor.
     * 
     */
    private TradeCacheC() {

    }

    /**
     * Gets the singleton instance.
     * 
     * @return Returns the singleton instance.
     */
    public static TradeCacheC getInstance() {

        return _tradeCache;
    }

    /**
     * Returns the trade that corresponds to the passed in transaction Id.
     */
    public Trade get(String transactionId, User user) {

        Trade trade = null;

        if (transactionId != null) {
            // The lookup key includes the user's full name when a user is given, so a null user
            // hits the entry stored under the bare transaction id.
            trade = (Trade) cache.get(getKey(transactionId, user));
            if (trade != null && user != null
                    && (trade.getEntryUser() == null || !trade.getEntryUser().isSameAs(user))) {
                trade = null;
            }

            /*
             * Not in cache, so check whether we can get the Trade from the database.
             */
            if (trade == null) {
                // Only a cache miss reaches the database; a trade whose entry user differs from
                // the given user is not returned, and the result stays null.
                trade = queryTrade(transactionId, user);

                // Add the trade to the cache
                if (trade != null) {
                    // Caching the queried trade stores it under both keys, so a later lookup with
                    // or without the entry user hits the cache.
                    add(trade);
                }
            }
        }

        return trade;
    }

    /**
     * Adds the trade to the set of all Trades being cached.
     */
    public void add(Trade trade) {

        try {
            /*
             * The first time we put, we associate the trade with a key that is based on the entry user of the
             * trade, so that a lookup with a different user does not find it.
             * 
             * The second time we put, we associate the trade only based on the transaction Id, so that a lookup
             * without a user finds it.
             */
            cache.put(getKey(trade.getTransactionID(), trade.getEntryUser()), trade);
            // This second entry serves lookups made without a user; without it a null-user get
            // would always go to the database.
            cache.put(trade.getTransactionID(), trade);

        } catch (Exception e) {
            // A failure here is logged and swallowed, so a trade may be missing from the cache
            // without the caller knowing.
            log.error("TradeCacheC.add.ERROR : Error adding the trade to the cache. Trade=" + trade, e);
        }
    }

    /**
     * Constructs the key to be used for the map from the trade. If the user is passed in, then the key is transaction
     * Id + user.
     */
    private String getKey(String transactionId, User user) {

        // Append the user name so that a lookup with a user does not hit an entry stored for a different user.
        return transactionId + (user != null ? user.getFullName() : "");
    }

    /**
     * Queries the trade with a transaction Id, and user. We do a read-all and pick the trade whose entry user
     * matches the passed in user.
     */
    private Trade queryTrade(String transactionId, User user) {

        try {
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression transactionIdExpr = eb.get("transactionID").equal(transactionId);

            log.warn("TradeCacheC.queryTrade : Querying Trade for TransactionID " + transactionId);

            /*
             * We get all the trades executed by this transactionId.
             */
            Collection<Trade> trades = (Collection<Trade>) PersistenceFactory.newSession().readAllObjects(Trade.class,
                    transactionIdExpr);

            // Find the trade which is same as the passed in user.
            for (Trade trd : trades) {
                // With no user, the first trade read for the transaction id is returned; with a
                // user, trades lacking an entry user are skipped.
                if (user == null || (trd.getEntryUser() != null && trd.getEntryUser().isSameAs(user))) {
                    return trd;
                }
            }

        } catch (Exception e) {
            StringBuilder sbError = new StringBuilder(200).append("TradeCacheC.queryTrade.ERROR : ")
                    .append("Error querying the trade. ").append("txId=").append(transactionId).append(",user=")
                    .append(user);

            log.error(sbError.toString(), e);
        }

        // Both a failed query and an empty or unmatched result end here as null.
        return null;
    }

}
