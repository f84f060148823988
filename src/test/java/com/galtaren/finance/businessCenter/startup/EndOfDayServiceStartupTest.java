package com.galtaren.finance.businessCenter.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterFactory;
import com.galtaren.finance.businessCenter.EndOfDayService;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.businessCenter.LocalEndOfDayServerC;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetUpdateHandlerC;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleEventParameters;
import com.galtaren.scheduler.ScheduleFactory;
import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The end-of-day service startup task, through the service of its factory, behind the licence
 * check: the roll-time business center (ROLLTIME, of the main namespace, beside a business center
 * of another name) is read from the database and gives the current trade date; the local end of
 * day, at its EndOfBusinessDayLocal schedule event, rolls the static market data set to the date
 * of its business center.
 */
public class EndOfDayServiceStartupTest {

    @BeforeClass
    public static void writeBusinessCentersAndEvents() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        // NYC has a different name and zone, so the startup has to pick the roll-time center by
        // its name, ROLLTIME.
        BusinessCenter nyc = newBusinessCenter(uow, "NYC", "America/New_York", "17:00:00");
        newBusinessCenter(uow, "ROLLTIME", "Pacific/Auckland", "07:00:00");
        // Both schedule events are written: the end of business day and the local roll-time event.
        newEvent(uow, "EndOfBusinessDay");
        newEvent(uow, LocalEndOfDayServerC.ROLL_TIME_SCHEDULE_EVENT_NAME);
        // Both sets belong to NYC. Only the one configured as static is rolled, so the other shows
        // that the roll is selective.
        for (String name : new String[] {"STATICMDS", "LIVEMDS"}) {
            FXMarketDataSet mds = (FXMarketDataSet) uow.registerObject(FXMarketDataFactory.newFXMarketDataSet());
            mds.setShortName(name);
            mds.setBusinessCenter(nyc);
        }
        uow.commit();
    }

    @Test
    public void startupReadsTheRollTimeBusinessCenter() throws Exception {
        // The startup returns this text once the roll-time event is scheduled.
        assertEquals("Scheduled rolltime event", new EndOfDayServiceStartupC().startup("SystemStartup", null));
        EndOfDayService service = EndOfDayServiceFactory.getEndOfDayService();
        BusinessCenter rollTime = service.getRollTimeBusinessCenter();
        assertEquals("ROLLTIME", rollTime.getShortName());
        assertEquals("Pacific/Auckland", rollTime.getTimeZoneID());
        // The service's trade date comes from the roll-time center, not from NYC.
        assertEquals(rollTime.getCurrentRolledDate(), service.getCurrentTradeDate());
    }

    @Test
    public void localEndOfDayRollsTheStaticMarketDataSet() throws Exception {
        ((IdcMBeanC) MarketDataConfigurationFactory.getMarketDataConfigurationMBean()).setProperty("IDC.STATIC.MARKET.DATASET", "STATICMDS", ConfigurationProperty.DYNAMIC_SCOPE, null);
        EndOfDayService service = EndOfDayServiceFactory.getEndOfDayService();
        FXMarketDataSetUpdateHandlerC handler = new FXMarketDataSetUpdateHandlerC();
        // The handler is removed in finally so that other tests' roll events do not run it.
        service.addLocalEndOfDayHandler(handler);
        try {
            service.getLocalEndOfDayServer().onRollTimeEvent();
        } finally {
            service.removeLocalEndOfDayHandler(handler);
        }

        FXMarketDataSet rolled = read("STATICMDS");
        // The base date becomes the rolled date of the set's own center, NYC.
        assertEquals(rolled.getBusinessCenter().getCurrentRolledDate(), rolled.getBaseDate());
        // The set that is not configured keeps its null base date.
        assertNull(read("LIVEMDS").getBaseDate());
    }

    @Test
    public void localEndOfDayRunsBothHandlersOfOneSortOrder() throws Exception {
        final List<String> ran = new ArrayList<String>();
        MessageHandler first = new MessageHandler() {
            public Message handle(Message msg) { ran.add("first"); return msg; }
        };
        MessageHandler second = new MessageHandler() {
            public Message handle(Message msg) { ran.add("second"); return msg; }
        };
        EndOfDayService service = EndOfDayServiceFactory.getEndOfDayService();
        // Both handlers have sort order 50. Equal orders must still both run, in the order they
        // were added.
        service.addLocalEndOfDayHandler(first, 50);
        service.addLocalEndOfDayHandler(second, 50);
        try {
            service.getLocalEndOfDayServer().onRollTimeEvent();
        } finally {
            service.removeLocalEndOfDayHandler(first);
            service.removeLocalEndOfDayHandler(second);
        }
        assertEquals(Arrays.asList("first", "second"), ran);
    }

    private static FXMarketDataSet read(String name) throws Exception {
        // The refresh reads the base date from the database rather than from a cached copy.
        return (FXMarketDataSet) PersistenceFactory.newSession().refreshObject(PersistenceFactory.newSession()
            .readObject(FXMarketDataSetC.class, new ExpressionBuilder().get("shortName").equal(name)));
    }

    private static BusinessCenter newBusinessCenter(UnitOfWork uow, String name, String timeZone, String rollTime) {
        BusinessCenter center = (BusinessCenter) uow.registerObject(BusinessCenterFactory.newBusinessCenter());
        center.setShortName(name);
        center.setTimeZoneID(timeZone);
        center.setRollTime(Time.valueOf(rollTime));
        return center;
    }

    /** A daily event of the user Integral, an hour from now. */
    private static void newEvent(UnitOfWork uow, String name) throws Exception {
        ScheduleEvent event = (ScheduleEvent) uow.registerObject(ScheduleFactory.newScheduleEvent());
        ScheduleEventParameters parameters = ScheduleFactory.newScheduleEventParameters();
        parameters.setEventName(name);
        // Both values are in seconds: 3600 is 1 hour and 86400 is 24 hours.
        parameters.setEventTime(3600);
        parameters.setPeriod(86400);
        event.setScheduleEventParameters(parameters);
        // The owner is read into this unit of work so the event refers to a registered user.
        event.setScheduleEventOwner((User) uow.readObject(QueryFactory.getQueryService().find(UserC.class, "Integral")));
    }
}
