package com.galtaren.finance.marketData.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.businessCenter.EndOfDayServerC;
import com.galtaren.finance.businessCenter.LocalEndOfDayServerC;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.marketData.fx.FXEODMarketDataSetUpdateHandlerC;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetResetHandlerC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetUpdateHandlerC;
import com.galtaren.finance.marketData.fx.calculator.OandaMarketDataExtractionCalculatorC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.system.configuration.IdcMBeanC;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.Map;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The market data startup task, behind the licence check: the external extraction calculator of FX
 * market data sets and the end-of-day handlers that update and reset them, registered with the
 * end-of-day service; and the session instances of the realtime sets among the preloaded market data
 * sets of the persistence settings, read from the database.
 */
public class MarketDataStartupTest {

    @BeforeClass
    public static void makeMarketDataSets() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        newSet(uow, "LiveFXMDS", true);
        newSet(uow, "StaticFXMDS", false);
        uow.commit();
        ((IdcMBeanC) PersistenceFactory.getPersistenceMBean()).setProperty("IDC.PRELOADED.MARKETDATASET.LIST",
                "LiveFXMDS,StaticFXMDS,NoSuchMDS", 0, null);
    }

    private static void newSet(UnitOfWork uow, String name, boolean realtime) {
        FXMarketDataSet mds = (FXMarketDataSet) uow.registerObject(FXMarketDataFactory.newFXMarketDataSet());
        mds.setShortName(name);
        mds.setRealtime(realtime);
    }

    @Test
    public void startupRegistersTheCalculatorAndHandlersAndInitializesTheRealtimeSets() {
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        // The cast holds only when logback is the binding behind SLF4J.
        Logger startupLog = (Logger) LoggerFactory.getLogger(MarketDataStartupC.class);
        startupLog.addAppender(logged);
        try {
            assertEquals("Market data startup completed.", new MarketDataStartupC().startup("SystemStartup", null));
        } finally {
            // Detached in finally, so the appender does not stay on the shared logger after a
            // failed startup.
            startupLog.detachAppender(logged);
        }

        // The calculator is registered under this name for the FX set class.
        assertTrue(CalculatorFactory.getCalculator("ExternalMarketDataExtractionCalculator", FXMarketDataSetC.class)
                instanceof OandaMarketDataExtractionCalculatorC);
        // The handlers are keyed by their class names.
        Map local = LocalEndOfDayServerC.getEODLocalHandlers();
        assertTrue(local.containsKey(FXMarketDataSetUpdateHandlerC.class.getName()));
        assertTrue(local.containsKey(FXEODMarketDataSetUpdateHandlerC.class.getName()));
        // the reset is a handler of the global (not the local) end of day
        assertTrue(EndOfDayServerC.getEndOfDayGlobalHandlers().containsKey(FXMarketDataSetResetHandlerC.class.getName()));
        assertTrue(!local.containsKey(FXMarketDataSetResetHandlerC.class.getName()));

        // only the realtime set has a session instance; the unknown name is passed over
        String initialized = "";
        // The matching messages are joined, so one assertion can check which sets were named.
        for (ILoggingEvent event : logged.list) {
            if (event.getFormattedMessage().contains("Session instance is initialized")) {
                initialized += event.getFormattedMessage();
            }
        }
        // The set's name appears in brackets in the message.
        assertTrue(initialized, initialized.contains("[LiveFXMDS]"));
        assertTrue(initialized, !initialized.contains("StaticFXMDS"));
    }
}
