package com.galtaren.finance.dealing.rollTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterC;
import com.galtaren.businessCenter.BusinessCenterFactory;
import com.galtaren.finance.dealing.DealingTestData;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.query.QueryFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The roll time event service (no factory hands it out, so the caller makes it), behind the
 * licence check: the roll time business center of the main namespace is read from the database,
 * confirms the roll time, and the event reaches the registered handlers in their sort order.
 */
public class RollTimeEventServiceTest {

    private final List<String> handled = new ArrayList<String>();

    @BeforeClass
    public static void writeBusinessCenters() throws Exception {
        DealingTestData.beginWithStarterData();
        BusinessCenter nyc = BusinessCenterFactory.newBusinessCenter();
        nyc.setShortName("NYC");
        nyc.setTimeZoneID("America/New_York");
        nyc.setRollTime(Time.valueOf("00:00:00"));
        BusinessCenter rollTime = BusinessCenterFactory.newBusinessCenter();
        rollTime.setShortName(RollTimeEventServerC.ROLL_TIME_BUSINESS_CENTER_NAME);
        rollTime.setTimeZoneID("Asia/Tokyo");
        rollTime.setRollTime(Time.valueOf("00:00:00"));
        DealingTestData.write(nyc, rollTime);
    }

    @Test
    public void eventReachesTheHandlersInSortOrder() {
        RollTimeEventService service = new RollTimeEventServiceC();
        MessageHandler first = new MessageHandler() {
            public Message handle(Message message) {
                handled.add("first " + ((WorkflowMessage) message).getTopic() + " " + ((WorkflowMessage) message).getEventName());
                return message;
            }
        };
        MessageHandler second = new MessageHandler() {
            public Message handle(Message message) {
                handled.add("second " + ((WorkflowMessage) message).getEventName());
                return message;
            }
        };
        try {
            service.addRollTimeEventHandler(second, 2);
            service.addRollTimeEventHandler(first, 1);
            service.onRollTimeEvent();
        } finally {
            service.removeRollTimeEventHandler(first);
            service.removeRollTimeEventHandler(second);
        }

        assertEquals("[first ROLLTIME ENDOFBUSINESSDAY, second ENDOFBUSINESSDAY]", handled.toString());
        // the trade date is that of the roll time business center read from the database, in Tokyo
        BusinessCenter tokyo = BusinessCenterFactory.newBusinessCenter();
        tokyo.setTimeZoneID("Asia/Tokyo");
        tokyo.setRollTime(Time.valueOf("00:00:00"));
        assertEquals(tokyo.getCurrentRolledDate(), service.getCurrentTradeDate());
    }

    /**
     * The roll time update takes only the roll time business center, and then needs the roll time
     * schedule event: the startup task, over the business centers in the database, finds no such
     * event and leaves the schedule alone; another business center is refused by name.
     */
    @Test
    public void rollTimeUpdateNeedsTheRollTimeBusinessCenterAndItsScheduleEvent() throws Exception {
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        Logger serverLog = (Logger) LoggerFactory.getLogger(RollTimeEventServerC.class);
        logged.start();
        serverLog.addAppender(logged);
        String result;
        try {
            result = new RollTimeEventStartupC().startup("SystemStartup", null);
            BusinessCenter nyc = (BusinessCenter) QueryFactory.getQueryService().find(BusinessCenterC.class, "NYC");
            new RollTimeEventServiceC().updateRollTime(nyc);
        } finally {
            serverLog.detachAppender(logged);
        }

        assertEquals("Scheduled rolltime event", result);
        assertEquals("RollTimeEventServerC.updateRollTime.WARN : No schedule event or no owner for the event : null",
            logged.list.get(logged.list.size() - 2).getFormattedMessage());
        assertTrue(logged.list.get(logged.list.size() - 1).getFormattedMessage()
            .startsWith("RollTimeEventServerC.updateRollTime.WARN : invalid business center : "));
    }
}
