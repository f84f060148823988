package com.galtaren.finance.marketData.updater;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The market data updater startup task: it sets up updaters for the market data sets that the
 * finance settings name per market data feed, a feed being the JMS topic that the feed publishes on.
 */
public class MarketDataUpdaterStartupTest {

    @Test
    public void startupTakesTheFeedsOfTheFinanceSettings() {
        String result = new MarketDataStartupC().startup("SystemStartup", null);
        assertTrue(result, result.contains("the market data feed - IFSFXMarketData\n"));
    }

    @Test
    public void aQueueIsNoFeed() {
        String result = MarketDataStartupC.setupMarketDataUpdater("ClientService");
        assertTrue(result, result.contains("Cannot find JMS topic for the market data feed - ClientService\n"));
    }
}
