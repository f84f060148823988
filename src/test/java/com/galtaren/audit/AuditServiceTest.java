package com.galtaren.audit;

import static org.junit.Assert.assertTrue;

import com.galtaren.user.UserFactory;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The file audit service of the factory writes each audited event as one delimited line of the
 * day's audit log (AuditLogFileMBean.properties: its file, fields and delimiter).
 */
public class AuditServiceTest {

    @Test
    public void fileAuditServiceWritesTheEventToTheDaysAuditLog() throws Exception {
        AuditEvent event = AuditFactory.newAuditEvent();
        event.setComponent("TRADECHANNEL");
        event.setAction("SET");
        event.setType("T" + System.nanoTime());
        event.setUser(UserFactory.newUser("trader1"));

        AuditServiceFactory.getFileAuditService().audit(event);

        File log = new File("target/audit/audit.log." + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        List<String> lines = Files.readAllLines(log.toPath());
        String last = lines.get(lines.size() - 1);
        assertTrue(last, last.contains(",TRADECHANNEL,SET," + event.getType() + ",trader1,"));
    }
}
