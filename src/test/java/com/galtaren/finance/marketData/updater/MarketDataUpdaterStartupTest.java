package com.galtaren.finance.marketData.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.system.configuration.IdcMBeanC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.activemq.command.ActiveMQObjectMessage;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.Test;

/**
 * The market data updater startup task, behind the licence check: it sets up updaters for the
 * market data sets that the finance settings name per market data feed (a feed being the JMS topic
 * that the feed publishes on), reading each set from the database: a realtime set gets an updater,
 * a set that is not realtime and a name that no set has are reported.
 */
public class MarketDataUpdaterStartupTest {

    @Test
    public void startupSetsUpUpdatersForTheRealtimeSetsOfEachFeed() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        newSet(uow, "LiveFXMDS", true);
        newSet(uow, "StaticFXMDS", false);
        uow.commit();
        ((IdcMBeanC) FinanceConfigurationFactory.getFinanceMBean()).setProperty("IDC.MarketData.ToBeUpdatedMDS.IFSFXMarketData",
                "LiveFXMDS,StaticFXMDS,NoSuchMDS", 0, null);

        String result = new MarketDataStartupC().startup("SystemStartup", null);
        assertTrue(result, result.contains("Setting up updaters for the market data feed - IFSFXMarketData\n"));
        assertTrue(result, result.contains("    Set up market data updater for - LiveFXMDS\n"));
        assertTrue(result, result.contains("    StaticFXMDS is not a real time market data set object.\n"));
        assertTrue(result, result.contains("    Cannot find market data set object with the short name - NoSuchMDS\n"));

        // a second start finds the updater already set up
        result = new MarketDataStartupC().startup("SystemStartup", null);
        assertTrue(result, result.contains("    Updater is already setup for market data set LiveFXMDS\n"));
    }

    private static void newSet(UnitOfWork uow, String name, boolean realtime) {
        FXMarketDataSet mds = (FXMarketDataSet) uow.registerObject(FXMarketDataFactory.newFXMarketDataSet());
        mds.setShortName(name);
        mds.setRealtime(realtime);
    }

    @Test
    public void anEntryOfAnUnknownCurrencySkipsOnlyThatEntryOfTheFeedMessage() throws Exception {
        FXMarketDataSet mds = savedRealtimeSet("FeedFXMDS");
        FXMarketDataUpdaterC updater = new FXMarketDataUpdaterC();
        updater.setMarketDataSet(mds);

        ArrayList<HashMap<String, Object>> updates = new ArrayList<>();
        updates.add(staleSpot("XXX"));
        updates.add(staleSpot("EUR"));
        ActiveMQObjectMessage message = new ActiveMQObjectMessage();
        message.setObject(updates);
        updater.updateMarketDataSet(message);

        List<String> updated = new ArrayList<>();
        for (Object element : mds.getSessionInstance().getMarketDataElements()) {
            updated.add(((MarketDataElement) element).getShortName() + (((MarketDataElement) element).isStale() ? " stale" : ""));
        }
        assertEquals("[EUR&USD stale]", updated.toString());
    }

    @Test
    public void aSaveOfTheSessionCopyThatTheDatabaseRefusesFails() throws Exception {
        FXMarketDataSet mds = savedRealtimeSet("SavedFXMDS");
        mds.getSessionInstance().setLongName("Session copy");
        // the set is changed elsewhere first, so the copy's commit meets a newer version
        UnitOfWork other = PersistenceFactory.newSession().acquireUnitOfWork();
        ((FXMarketDataSet) other.registerObject(mds)).setLongName("Changed elsewhere");
        other.commit();
        try {
            mds.saveSessionInstance();
            fail("the copy was not saved");
        } catch (IdcRuntimeException e) {
            assertEquals("Session copy", mds.getSessionInstance().getLongName());
        }
    }

    /** A realtime set saved with the starter data, as read back from the database. */
    private static FXMarketDataSet savedRealtimeSet(String name) throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        newSet(uow, name, true);
        uow.commit();
        return (FXMarketDataSet) PersistenceFactory.newSession().readObject(FXMarketDataSet.class,
                new ExpressionBuilder().get("shortName").equal(name));
    }

    private static HashMap<String, Object> staleSpot(String baseCurrency) {
        HashMap<String, Object> update = new HashMap<>();
        update.put("baseCurrency", baseCurrency);
        update.put("variableCurrency", "USD");
        update.put("tenor", "SPOT");
        update.put("stale", Boolean.TRUE);
        return update;
    }

    @Test
    public void aQueueIsNoFeed() {
        String result = MarketDataStartupC.setupMarketDataUpdater("ClientService");
        assertTrue(result, result.contains("Cannot find JMS topic for the market data feed - ClientService\n"));
    }
}
