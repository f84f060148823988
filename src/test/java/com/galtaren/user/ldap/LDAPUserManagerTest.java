package com.galtaren.user.ldap;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * The main reads the users of its input file, one record to each "0000" line, and creates each
 * in the directory; the server's LDAP user integration is off, so there are no directory
 * settings and each creation fails on its own.
 */
public class LDAPUserManagerTest {

    @Test
    public void eachUserOfTheFileIsTriedWithoutDirectorySettings() {
        // Cast to logback's Logger for addAppender; this holds only while logback is the SLF4J
        // binding.
        Logger logger = (Logger) LoggerFactory.getLogger(LDAPUserManager.class);
        ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
        // A ListAppender keeps no events until started.
        appender.start();
        logger.addAppender(appender);
        try {
            LDAPUserManager.main(new String[] {"src/main/resources/com/galtaren/user/ldap/users.txt"});
        } finally {
            // Detached in the finally so the appender does not keep collecting after the test.
            logger.detachAppender(appender);
        }

        List<String> errors = new ArrayList<String>();
        for (ILoggingEvent event : appender.list) {
            if (event.getLevel() == Level.ERROR) {
                errors.add(event.getFormattedMessage());
            }
        }
        // One error for each user record of the file, since each creation fails alone; the first
        // is createUser's own.
        assertEquals(2, errors.size());
        assertEquals("Error in createUser", errors.get(0));
    }
}
