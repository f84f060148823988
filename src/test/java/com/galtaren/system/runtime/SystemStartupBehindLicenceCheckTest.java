package com.galtaren.system.runtime;

import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.system.configuration.ConfigurationFactory;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The program's start behind the licence check, on the starter package: its tasks read this
 * server, its user and the currencies from the database, and none is refused or missing.
 */
public class SystemStartupBehindLicenceCheckTest {

    @Test
    public void startReadsItsDataFromTheDatabase() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        PrintStream console = System.out;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // Startup messages go to System.out. The finally block restores the console even if main
        // throws.
        System.setOut(new PrintStream(logged, true));
        try {
            SystemStartupC.main(new String[] {"-set", "SystemStartup"});
        } finally {
            System.setOut(console);
        }

        String log = logged.toString();
        // Each of these messages would mean a start task was refused its licence or found its data
        // missing.
        assertFalse(log, log.contains("license key is missing"));
        assertFalse(log, log.contains("not found in cache"));
        assertFalse(log, log.contains("Error querying the currencies"));
        assertFalse(log, log.contains("Error while loading organizations"));
        assertTrue(log, log.contains("SS.startup : startup classes for name=SystemStartup,timing="));
        // The server reaches STARTED only once every task has run.
        assertEquals("STARTED", ConfigurationFactory.getServerMBean().getState());
    }
}
