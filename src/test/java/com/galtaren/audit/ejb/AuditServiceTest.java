package com.galtaren.audit.ejb;

import static org.junit.Assert.assertTrue;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditFactory;
import com.galtaren.session.ejb.ServiceFactory;
import com.galtaren.user.UserFactory;
import com.galtaren.util.EjbFactory;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The audit service beans, reached through the AuditServiceFactory bean as an entity's
 * getService reaches it: the target "file" gives the file writer bean, any other the audit bean.
 */
public class AuditServiceTest {

    @Test
    public void factoryGivesTheFileWriterForFileAndTheAuditServiceOtherwise() throws Exception {
        // The factory bean is looked up by its name, as an entity's getService reaches it.
        ServiceFactory factory = (ServiceFactory) EjbFactory.getObject("AuditServiceFactory");

        // each call of a bean's remote goes to the bean, toString too
        assertTrue(factory.getService(null).toString().startsWith(AuditServiceC.class.getName() + '@'));
        // Both null and "db" give the audit bean, since any target but "file" does.
        assertTrue(factory.getService("db").toString().startsWith(AuditServiceC.class.getName() + '@'));
        // toString returns the serving bean's class name followed by '@', which shows which bean
        // answered.
        assertTrue(factory.getService("file").toString().startsWith(AuditLogFileServiceC.class.getName() + '@'));
    }

    @Test
    public void fileWriterBeanWritesTheEventToTheDaysAuditLog() throws Exception {
        // The file writer bean writes the same delimited line as the file audit service.
        AuditService service = (AuditService) ((ServiceFactory) EjbFactory.getObject("AuditServiceFactory")).getService("file");
        AuditEvent event = AuditFactory.newAuditEvent();
        event.setComponent("TRADECHANNEL");
        event.setAction("CREATE");
        // The unique type lets the log's last line be matched to this event only.
        event.setType("T" + System.nanoTime());
        event.setUser(UserFactory.newUser("trader1"));

        service.audit(event);

        File log = new File("target/audit/audit.log." + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        List<String> lines = Files.readAllLines(log.toPath());
        String last = lines.get(lines.size() - 1);
        assertTrue(last, last.contains(",TRADECHANNEL,CREATE," + event.getType() + ",trader1,"));
    }
}
