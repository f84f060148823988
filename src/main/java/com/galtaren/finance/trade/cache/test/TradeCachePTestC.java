package com.galtaren.finance.trade.cache.test;

import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.test.DealingPTestCaseC;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Tests the TradeCacheC.
 */
public class TradeCachePTestC extends DealingPTestCaseC {

    /**
     * Constructor.
     * 
     * @param aName name of the test case
     */
    public TradeCachePTestC(String aName) {

        super(aName);
    }

    /**
     * Tests the functionality of the TradeCache.
     */
    public void testTradeCache() {

        try {
            Trade trade = prepareSingleLegTrade(100.0, true, true, "EUR/USD", makerOrg,
                    makerTpForTaker, bidRates[0], spotDate);
            trade.setEntryUser(takerUser);

            // Adding stores the trade under the transaction id alone and under the transaction id
            // plus the taker's full name.
            TradeCacheC.getInstance().add(trade);

            // Get the trade from the cache
            Trade cachedTakerTrade = TradeCacheC.getInstance().get(trade.getTransactionID(), takerUser);
            assertNotNull(cachedTakerTrade);
            assertEquals(cachedTakerTrade, trade);

            // The null-user lookup succeeds only because add also stores the trade under its bare
            // transaction id.
            Trade noUserTrade = TradeCacheC.getInstance().get(trade.getTransactionID(), null);
            assertNotNull(noUserTrade);

            // Persist a new trade in the database.
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
            Trade newTrade = prepareSingleLegTrade(100.0, true, true, "EUR/USD", makerOrg,
                    makerTpForTaker, bidRates[0], spotDate);
            Trade regTrade = (Trade) uow.registerObject(newTrade);
            regTrade.setEntryUser(takerUser);
            uow.commit();

            // The cache may only ever have held the unregistered instance; the database copy is
            // the registered clone with the entry user set.
            TradeCacheC.getInstance().add(newTrade);

            // Sleep for 26 seconds
            sleepFor(26000L);

            // Now, get the trade for which the entry user makes sense.
            cachedTakerTrade = TradeCacheC.getInstance().get(trade.getTransactionID(), takerUser);
            // After the sleep the first trade is expected to have expired, and since it was never
            // committed the database query finds nothing either.
            assertNull(cachedTakerTrade);

            // Now, get withOut the entry user.
            noUserTrade = TradeCacheC.getInstance().get(trade.getTransactionID(), null);
            assertNull(noUserTrade);

            // Get with a different user
            Trade invalidUserTrade = TradeCacheC.getInstance().get(trade.getTransactionID(), makerUser);
            // The maker is not the entry user, so neither the cache key nor the database filter
            // matches.
            assertNull(invalidUserTrade);

            // Get with the correct user for the new trade and ensure that it is visible.
            Trade cachedNewTakerTrade = TradeCacheC.getInstance().get(newTrade.getTransactionID(), takerUser);
            // Either the cached entry or the committed row with the taker as entry user must
            // satisfy this lookup.
            assertNotNull(cachedNewTakerTrade);

        } catch (Exception e) {
            fail("testTradeCache", e);
        }
    }
}
