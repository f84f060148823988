package com.galtaren.finance.dealing.rollTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterC;
import com.galtaren.businessCenter.BusinessCenterFactory;
import com.galtaren.finance.dealing.DealingTestData;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleEventParameters;
import com.galtaren.scheduler.ScheduleFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateConstants;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.persistence.expressions.ExpressionBuilder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The roll time event service (no factory hands it out, so the caller makes it), behind the
 * licence check: the roll time business center of the main namespace is read from the database,
 * confirms the roll time, and the event reaches the registered handlers in their sort order.
 */
public class RollTimeEventServiceTest {

    /**
     * Instance field: every test method gets a fresh list.
     */
    private final List<String> handled = new ArrayList<String>();

    @BeforeClass
    public static void writeBusinessCenters() throws Exception {
        // The starter data holds the user that newEvent looks up as owner.
        DealingTestData.beginWithStarterData();
        BusinessCenter nyc = BusinessCenterFactory.newBusinessCenter();
        nyc.setShortName("NYC");
        nyc.setTimeZoneID("America/New_York");
        nyc.setRollTime(Time.valueOf("00:00:00"));
        BusinessCenter rollTime = BusinessCenterFactory.newBusinessCenter();
        rollTime.setShortName(RollTimeEventServerC.ROLL_TIME_BUSINESS_CENTER_NAME);
        // The Tokyo zone fixes the trade date and roll time that the tests below expect.
        rollTime.setTimeZoneID("Asia/Tokyo");
        rollTime.setRollTime(Time.valueOf("00:00:00"));
        // All four rows commit in one unit of work; the startup task and the service read them
        // from the database.
        DealingTestData.write(nyc, rollTime, newEvent(RollTimeEventServerC.ROLL_TIME_SCHEDULE_EVENT_NAME), newEvent("WeekendCreditRegeneration"));
    }

    /** An event owned by the user Integral, at noon GMT a day ago. */
    private static ScheduleEvent newEvent(String name) throws Exception {
        ScheduleEvent event = ScheduleFactory.newScheduleEvent();
        ScheduleEventParameters parameters = ScheduleFactory.newScheduleEventParameters();
        parameters.setEventName(name);
        // Dividing by ms per day and multiplying back gives midnight GMT today; subtracting
        // 43,200,000 ms (12 hours) gives noon GMT yesterday.
        parameters.setEventTime(DateTimeFactory.newDateTime(System.currentTimeMillis() / IdcDateConstants.MILLISECONDS_PER_DAY * IdcDateConstants.MILLISECONDS_PER_DAY - 43200000));
        // The event repeats once a day.
        parameters.setPeriod(IdcDateConstants.SECONDS_PER_DAY);
        event.setScheduleEventParameters(parameters);
        event.setScheduleEventOwner(QueryFactory.getQueryService().find(UserC.class, "Integral"));
        return event;
    }

    @Test
    public void eventReachesTheHandlersInSortOrder() {
        RollTimeEventService service = new RollTimeEventServiceC();
        MessageHandler first = new MessageHandler() {
            public Message handle(Message message) {
                handled.add("first " + message.getTopic() + " " + message.getEventName());
                return message;
            }
        };
        MessageHandler second = new MessageHandler() {
            public Message handle(Message message) {
                handled.add("second " + message.getEventName());
                return message;
            }
        };
        try {
            // Added in reverse with sort orders 2 and 1, so the result shows that order comes from
            // the sort number and not from the order of adding.
            service.addRollTimeEventHandler(second, 2);
            service.addRollTimeEventHandler(first, 1);
            service.onRollTimeEvent();
        } finally {
            // Removed even if the event handling throws.
            service.removeRollTimeEventHandler(first);
            service.removeRollTimeEventHandler(second);
        }

        // Only the first handler records the topic; both get ENDOFBUSINESSDAY.
        assertEquals("[first ROLLTIME ENDOFBUSINESSDAY, second ENDOFBUSINESSDAY]", handled.toString());
        // the trade date is that of the roll time business center read from the database, in Tokyo
        BusinessCenter tokyo = BusinessCenterFactory.newBusinessCenter();
        tokyo.setTimeZoneID("Asia/Tokyo");
        tokyo.setRollTime(Time.valueOf("00:00:00"));
        // A Tokyo center with a midnight roll time, built apart from the database, gives the
        // expected trade date.
        assertEquals(tokyo.getCurrentRolledDate(), service.getCurrentTradeDate());
    }

    /** A handler that throws is passed over: the handlers after it still get the event. */
    @Test
    public void aFailingHandlerDoesNotStopTheOthers() {
        RollTimeEventService service = new RollTimeEventServiceC();
        MessageHandler failing = new MessageHandler() {
            public Message handle(Message message) {
                throw new IllegalStateException("end of day failed");
            }
        };
        MessageHandler next = new MessageHandler() {
            public Message handle(Message message) {
                handled.add("next " + message.getEventName());
                return message;
            }
        };
        try {
            // The failing handler runs first, so an entry from the next one shows that the event
            // went on.
            service.addRollTimeEventHandler(failing, 1);
            service.addRollTimeEventHandler(next, 2);
            service.onRollTimeEvent();
        } finally {
            service.removeRollTimeEventHandler(failing);
            service.removeRollTimeEventHandler(next);
        }

        // The failing handler records nothing; only the next one does.
        assertEquals("[next ENDOFBUSINESSDAY]", handled.toString());
    }

    /**
     * The roll time update takes only the roll time business center, and then needs the roll time
     * schedule event: the startup task, over the business centers and schedule events in the
     * database, finds the EndOfBusinessDay event (by the name in its parameters) and its owner, and
     * moves the event to today's roll time in Tokyo; another business center is refused by name.
     */
    @Test
    public void rollTimeUpdateNeedsTheRollTimeBusinessCenterAndItsScheduleEvent() throws Exception {
        // Captures the server's log to check the warning when a business center is refused.
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        Logger serverLog = (Logger) LoggerFactory.getLogger(RollTimeEventServerC.class);
        logged.start();
        serverLog.addAppender(logged);
        String result;
        try {
            // Startup schedules the event from the database rows before the update runs.
            result = new RollTimeEventStartupC().startup("SystemStartup", null);
            // NYC is not the roll time business center, so this update is refused with a warning.
            new RollTimeEventServiceC().updateRollTime((BusinessCenter) QueryFactory.getQueryService().find(BusinessCenterC.class, "NYC"));
        } finally {
            // Detached in finally, so later tests do not log into this list.
            serverLog.detachAppender(logged);
        }

        assertEquals("Scheduled rolltime event", result);
        ExpressionBuilder eb = new ExpressionBuilder();
        // A fresh session and a refresh, so the event time is the committed one and not a cached
        // copy.
        ScheduleEvent event = (ScheduleEvent) PersistenceFactory.newSession().refreshObject(PersistenceFactory.newSession().readObject(ScheduleEvent.class,
            eb.get("scheduleEventParameters").get("eventName").equal(RollTimeEventServerC.ROLL_TIME_SCHEDULE_EVENT_NAME)));
        TimeZone tokyo = TimeZone.getTimeZone("Asia/Tokyo");
        // Expected: today in Tokyo at 00:00 Tokyo time.
        assertEquals(DateTimeFactory.newDateTime(DateTimeFactory.newDate(tokyo), Time.valueOf("00:00:00"), tokyo).asJdkDate(),
            event.getScheduleEventParameters().getEventTime().asJdkDate());
        assertEquals("Integral", ((User) event.getScheduleEventOwner()).getShortName());
        // The last logged line is the refusal for NYC.
        assertTrue(logged.list.get(logged.list.size() - 1).getFormattedMessage()
            .startsWith("RollTimeEventServerC.updateRollTime.WARN : invalid business center : "));
    }
}
