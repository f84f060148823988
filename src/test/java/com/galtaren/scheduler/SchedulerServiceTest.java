package com.galtaren.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.CacheFactory;
import com.galtaren.persistence.CacheManager;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.startup.jboss.JBossMDBHandlerC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scheduled tasks in JMS execution mode: a due transient event (by its GUID) and a due event of
 * the database (by its id) are handed through the embedded broker to the scheduler's
 * message-driven bean, deployed by the startup task on Scheduler.Default, which runs the event's
 * functor.
 */
public class SchedulerServiceTest {

    /**
     * The scheduler builds the functor from its class, so the runs are recorded in a static queue,
     * and polling it with a timeout waits for them.
     */
    static final BlockingQueue<String> executed = new LinkedBlockingQueue<String>();

    /** Records the event that it runs for. */
    public static class RecordingFunctor extends ScheduleFunctorC {
        public void execute(WorkflowMessage msg) {
            executed.add(msg.getEvent().getName());
        }

        public String getDescription() {
            return "records its runs";
        }
    }

    @BeforeClass
    public static void loadStarterPackage() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
    }

    /** Beans left listening by an earlier test on a JMS manager since stopped are stopped first. */
    @Before
    public void stopDeployedBeans() throws Exception {
        // Every bean matching the invoker name is stopped, whichever test deployed it.
        for (Object mdb : ConfigurationFactory.getMBeanServer().queryMBeans(new ObjectName(JBossMDBHandlerC.MDB_INVOKER_OBJECTNAME), null)) {
            JBossMDBHandlerC.stopDelivery(((ObjectInstance) mdb).getObjectName());
        }
    }

    @After
    public void tearDown() {
        ((IdcMBeanC) ConfigurationFactory.getServerMBean()).setProperty(ServerMBean.IDC_SCHEDULED_TASK_EXECUTE_MODE_JMS_OR_EXECUTOR, "EXECUTOR", ConfigurationProperty.DYNAMIC_SCOPE, null);
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void beanRunsTheFunctorOfATransientEvent() throws Exception {
        IdcMBeanC.setShouldReadFromDB(false);
        ((IdcMBeanC) ConfigurationFactory.getServerMBean()).setProperty(ServerMBean.IDC_SCHEDULED_TASK_EXECUTE_MODE_JMS_OR_EXECUTOR, "JMS", ConfigurationProperty.DYNAMIC_SCOPE, null);
        // Deploys the scheduler's message-driven bean.
        new JBossMDBHandlerC().startup("JBossMDBHandler", new Hashtable());

        ScheduleEvent event = ScheduleFactory.newScheduleEvent();
        ScheduleEventParameters params = ScheduleFactory.newScheduleEventParameters();
        params.setEventName("EndOfDay");
        params.setScheduleFunctor(RecordingFunctor.class);
        event.setScheduleEventParameters(params);
        event.setUser(UserFactory.newUser("scheduler"));
        event.setTransient(true);
        ((ScheduleEventC) event).update(null, Boolean.TRUE);

        assertEquals("EndOfDay", executed.poll(10, TimeUnit.SECONDS));
        // a transient event that has run is taken out of the cache that the bean reads
        CacheManager cache = CacheFactory.getCacheManager(ScheduleEventParameters.DEFAULT_JNDI_NAME);
        // Removal follows the run asynchronously, so it is polled for up to five seconds.
        for (int i = 0; i < 50 && cache.get(event.getGUID()) != null; i++) {
            Thread.sleep(100);
        }
        assertNull(cache.get(event.getGUID()));

        // an event of the database goes by its id, which the bean reads back
        ScheduleEvent persisted = writeEvent("PersistedEvent", -60);
        ((ScheduleEventC) persisted).update(null, Boolean.TRUE);
        assertEquals("PersistedEvent", executed.poll(10, TimeUnit.SECONDS));
    }

    /**
     * The startup task over schedule events in the database (executor mode): the event due
     * already is scheduled and run as its user, and gets this server's virtual server; the one due in ten days
     * is left for a later load.
     */
    @Test
    public void startupSchedulesTheDueEventsOfTheDatabase() throws Exception {
        writeEvent("DueEvent", -60);
        // 864000 seconds is ten days, so this event is not due yet.
        writeEvent("LaterEvent", 864000);

        assertEquals("loaded events", new SchedulerStartupC().startup("SchedulerStartup", null));

        assertEquals("DueEvent", executed.poll(10, TimeUnit.SECONDS));
        // One more second of waiting shows that LaterEvent was not run.
        assertNull(executed.poll(1, TimeUnit.SECONDS));
        ExpressionBuilder eb = new ExpressionBuilder();
        // The event is refreshed so that the virtual server set by the startup task is read from
        // its row, not from a cached copy.
        ScheduleEvent due = (ScheduleEvent) PersistenceFactory.newSession().refreshObject(PersistenceFactory.newSession()
            .readObject(ScheduleEvent.class, eb.get("scheduleEventParameters").get("eventName").equal("DueEvent")));
        assertEquals(RuntimeFactory.getServerRuntimeMBean().getVirtualServer().getShortName(),
            due.getScheduleEventParameters().getVirtualServer().getShortName());
    }

    /** An event of the user Integral on Scheduler.Default, due the given seconds from now. */
    private static ScheduleEvent writeEvent(String name, int seconds) throws Exception {
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        ScheduleEvent event = (ScheduleEvent) uow.registerObject(ScheduleFactory.newScheduleEvent());
        ScheduleEventParameters params = ScheduleFactory.newScheduleEventParameters();
        params.setEventName(name);
        params.setEventTime(seconds);
        params.setJNDIName(ScheduleEventParameters.DEFAULT_JNDI_NAME);
        params.setScheduleFunctor(RecordingFunctor.class);
        event.setScheduleEventParameters(params);
        // The user is read within the unit of work so that the event refers to its working copy.
        event.setUser((User) uow.readObject(UserC.class, new ExpressionBuilder().get("shortName").equal("Integral")));
        uow.commit();
        // The committed event is read back outside the unit of work.
        return (ScheduleEvent) PersistenceFactory.newSession().readObject(event);
    }
}
