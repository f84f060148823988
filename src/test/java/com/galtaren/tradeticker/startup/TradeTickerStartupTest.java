package com.galtaren.tradeticker.startup;

import static org.junit.Assert.assertEquals;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.ticker.TickerFactory;
import com.galtaren.tradeticker.TradeTickEvent;
import com.galtaren.tradeticker.config.TradeTickerConfigMBeanC;

import java.util.Hashtable;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trade ticker is off unless the server's configuration turns it on; behind the licence check
 * that configuration includes the properties that the database holds for this server, and the
 * startup task starts the ticker that they turn on.
 */
public class TradeTickerStartupTest {

    @BeforeClass
    public static void loadStarterPackage() throws Exception {
        // Loaded once for the class; every test reads the same starter rows.
        PersistenceTestSupport.loadStarterPackage();
    }

    @After
    public void stopService() {
        // Stopped after each test so a ticker started by one test is not running in the next.
        TickerFactory.getInstance().getTickerService(TradeTickEvent.class).stop();
    }

    /**
     * Writes and commits one local-scope property row, with the given status, for the virtual
     * server found by name.
     */
    private static void localProperty(String name, String value, char status) throws Exception {
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        SystemPropertyC property = (SystemPropertyC) uow.registerObject(new SystemPropertyC());
        property.setShortName(name);
        property.setStringValue(value);
        property.setScope(SystemPropertyC.SCOPE_TYPE_LOCAL);
        property.setStatus(status);
        // The server is registered in the same unit of work, so the new row refers to that unit's
        // copy of it.
        property.setVirtualServer((VirtualServerC) uow.registerObject(QueryFactory.getQueryService().find(VirtualServerC.class, "galtaren1")));
        uow.commit();
    }

    @Test
    public void tickerTurnedOnInTheDatabaseIsStarted() throws Exception {
        // Before any row is written the ticker is off.
        assertEquals("Not Configured", new TradeTickerStartupC().startup("TradeTicker", new Hashtable()));

        // An inactive row is not read.
        localProperty("IDC.TradeTicker.Service.Enabled", "true", 'I');
        // The MBean takes in database rows only when told to, so a row written after start is not
        // seen without this call.
        TradeTickerConfigMBeanC.getInstance().updateDatabasePropertiesInMBean();
        assertEquals("Not Configured", new TradeTickerStartupC().startup("TradeTicker", new Hashtable()));

        // A second row of the same name, now active; the inactive row stays in the table.
        localProperty("IDC.TradeTicker.Service.Enabled", "true", 'A');
        TradeTickerConfigMBeanC.getInstance().updateDatabasePropertiesInMBean();
        assertEquals("Started", new TradeTickerStartupC().startup("TradeTicker", new Hashtable()));
    }
}
