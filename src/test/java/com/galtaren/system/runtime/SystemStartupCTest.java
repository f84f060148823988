package com.galtaren.system.runtime;

import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The program's start on the shipped configuration, as its main runs it, read from what it logs
 * to the console.
 */
public class SystemStartupCTest {

    @Test
    public void startRunsEveryConfiguredTaskAndMarksTheServerStarted() {
        // The console is kept so the finally can put it back even when main throws; otherwise
        // every later test's output would land in this buffer.
        PrintStream console = System.out;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // Autoflush, so each line main prints is in the buffer before the log is read.
        System.setOut(new PrintStream(logged, true));
        try {
            SystemStartupC.main(new String[] {"-set", "SystemStartup"});
        } finally {
            System.setOut(console);
        }

        String log = logged.toString();
        assertFalse(log, log.contains("error running"));
        int at = log.indexOf("SS.startup : startup classes for name=SystemStartup,timing=");
        assertTrue(at >= 0);
        // The timing line runs from its prefix to the next newline.
        String timing = log.substring(at, log.indexOf('\n', at));
        ServerMBean server = ConfigurationFactory.getServerMBean();
        List<String> configured = server.getStartupClasses("SystemStartup");
        assertFalse(configured.isEmpty());
        for (String className : configured) {
            // A configured class is matched by its simple name followed by "=", e.g. "a.b.Foo" is
            // looked for as "Foo=".
            String simpleName = className.substring(className.lastIndexOf('.') + 1);
            assertTrue(className + " did not run: " + timing, timing.contains(simpleName + "="));
        }
        assertTrue(server.isFullyStarted());
        assertEquals("STARTED", server.getState());
    }
}
