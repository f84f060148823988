package com.galtaren.finance.dealing.rollTime;

import static org.junit.Assert.assertEquals;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.system.io.PackageLoaderC;

import java.io.File;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The roll time event service (no factory hands it out, so the caller makes it), behind the
 * licence check: the roll time business center of the main namespace is read from the database,
 * confirms the roll time, and the event reaches the registered handlers in their sort order.
 */
public class RollTimeEventServiceTest {

    private final List<String> handled = new ArrayList<String>();

    @BeforeClass
    public static void writeBusinessCenters() throws Exception {
        PersistenceTestSupport.beginBehindLicenceCheck();
        PackageLoaderC.main(new String[] {"-standalone", "-d",
            new File(PackageLoaderC.class.getResource("/com/galtaren/dbms/loader/starter/manifest.txt").toURI()).getParent()});
        Namespace main = (Namespace) QueryFactory.getQueryService().find(NamespaceC.class, "MAIN");
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        for (String name : new String[] {"NYC", RollTimeEventServerC.ROLL_TIME_BUSINESS_CENTER_NAME}) {
            BusinessCenter center = BusinessCenterFactory.newBusinessCenter();
            center.setShortName(name);
            center.setTimeZoneID(name.equals("NYC") ? "America/New_York" : "Asia/Tokyo");
            center.setRollTime(Time.valueOf("00:00:00"));
            center.setNamespace((Namespace) uow.registerObject(main));
            uow.registerObject(center);
        }
        uow.commit();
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
}
