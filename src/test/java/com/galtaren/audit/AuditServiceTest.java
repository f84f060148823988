package com.galtaren.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The audit services of the factory: the file service writes each audited event as one delimited
 * line of the day's audit log (AuditLogFileMBean.properties: its file, fields and delimiter); the
 * database service, behind the licence check, writes each event in a transaction of the user of
 * the thread's session context.
 */
public class AuditServiceTest {

    @BeforeClass
    public static void loadStarterPackage() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
    }

    @Test
    public void fileAuditServiceWritesTheEventToTheDaysAuditLog() throws Exception {
        AuditEvent event = AuditFactory.newAuditEvent();
        event.setComponent("TRADECHANNEL");
        event.setAction("SET");
        // The nanoTime suffix makes the type unique, so the last line can only match this event
        // even when the log already holds earlier lines.
        event.setType("T" + System.nanoTime());
        event.setUser(UserFactory.newUser("trader1"));

        AuditServiceFactory.getFileAuditService().audit(event);

        // The log file is one per day, named with the date as yyyy-MM-dd.
        File log = new File("target/audit/audit.log." + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        List<String> lines = Files.readAllLines(log.toPath());
        String last = lines.get(lines.size() - 1);
        // The fields are comma-delimited in the order component, action, type and user short name,
        // with other fields on either side.
        assertTrue(last, last.contains(",TRADECHANNEL,SET," + event.getType() + ",trader1,"));
    }

    @Test
    public void dbAuditServiceWritesTheEventsWhichAreReadBack() throws Exception {
        User integral = UserFactory.getUser("Integral@MAIN");
        // The database service writes in a transaction of the thread's session user, so the
        // context must be set first.
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(integral));
        AuditEvent created = AuditFactory.newAuditEvent("TRADECHANNEL", "CREATE");
        created.setUser(integral);
        created.setStringArg1("ESP");
        AuditEvent set = AuditFactory.newAuditEvent("TRADECHANNEL", "SET");
        set.setUser(integral);
        set.setStringArg1("RFS");

        // Both events go in one call and are read back by their component, two in all.
        AuditServiceFactory.getDbAuditService().audit(new AuditEvent[] {created, set});

        ExpressionBuilder eb = new ExpressionBuilder();
        List events = PersistenceFactory.newSession().readAllObjects(AuditEventC.class, eb.get("component").equal("TRADECHANNEL"));
        assertEquals(2, events.size());
        for (Object o : events) {
            AuditEvent event = (AuditEvent) o;
            assertEquals("Integral", event.getUser().getShortName());
            // Each event keeps its own argument: CREATE gives "ESP" and SET gives "RFS".
            assertEquals(event.getAction().equals("CREATE") ? "ESP" : "RFS", event.getStringArg1());
        }
    }
}
