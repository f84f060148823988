package com.galtaren.system.runtime;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The program's start on the shipped configuration, as its main runs it.
 */
public class SystemStartupCTest {

    @Test
    public void startRunsEveryConfiguredTaskAndMarksTheServerStarted() {
        ListAppender<ILoggingEvent> events = new ListAppender<>();
        events.start();
        ((Logger) LoggerFactory.getLogger(SystemStartupC.class)).addAppender(events);

        SystemStartupC.main(new String[] {"-set", "SystemStartup"});

        ServerMBean server = ConfigurationFactory.getServerMBean();
        List<String> configured = server.getStartupClasses("SystemStartup");
        assertFalse(configured.isEmpty());
        String timing = null;
        for (ILoggingEvent e : events.list) {
            assertFalse(e.getFormattedMessage(), e.getFormattedMessage().contains("error running"));
            if (e.getFormattedMessage().startsWith("SS.startup : startup classes for name=SystemStartup,timing=")) {
                timing = e.getFormattedMessage();
            }
        }
        for (String className : configured) {
            String simpleName = className.substring(className.lastIndexOf('.') + 1);
            assertTrue(className + " did not run: " + timing, timing.contains(simpleName + "="));
        }
        assertTrue(server.isFullyStarted());
        assertEquals("STARTED", server.getState());
    }
}
