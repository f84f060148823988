package com.galtaren.tradeticker.startup;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The trade ticker is off unless the server's configuration turns it on, and its startup task
 * says so.
 */
public class TradeTickerStartupTest {

    @Test
    public void tickerNotStartedUnlessConfigured() {
        assertEquals("Not Configured", new TradeTickerStartupC().startup("TradeTicker", new Hashtable()));
    }
}
