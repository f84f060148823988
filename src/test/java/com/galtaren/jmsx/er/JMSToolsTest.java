package com.galtaren.jmsx.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.system.configuration.IdcMBeanC;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JMS diagnostic tools run embedded in the server, on its JMS configuration: the test
 * listener writes what the test publisher replays from its message file, and the ping tool
 * receives its own pings.
 */
public class JMSToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startJMS() {
        IdcMBeanC.setShouldReadFromDB(false);
        JMSManagerFactory.getNonTransactionalJMSManager();
    }

    @After
    public void tearDown() {
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void listenerWritesWhatThePublisherReplays() throws Exception {
        String out = new File(folder.getRoot(), "TestTopic").getPath();
        JMSTestListenerC listener = new JMSTestListenerC();
        listener.setArguments(new String[] {"-destination", "TestTopic", "-noprop", "-rollingFile", out});
        listener.run();

        JMSTestPublisherC publisher = new JMSTestPublisherC();
        publisher.setArguments(new String[] {"-destination", "TestTopic", "-file", "com/galtaren/jmsx/er/JMSTestMessages.xml"});
        publisher.run();

        File[] written = folder.getRoot().listFiles();
        assertEquals(2, written.length);
        Arrays.sort(written);
        String first = new String(Files.readAllBytes(written[0].toPath()));
        assertTrue(first, first.startsWith("<jmsmsg id=\"1\""));
        assertTrue(first, first.endsWith("<text>bid=1.1012 offer=1.1014</text></jmsmsg>"));
        String second = new String(Files.readAllBytes(written[1].toPath()));
        assertTrue(second, second.endsWith("<text>bid=151.20 offer=151.23</text></jmsmsg>"));
    }

    @Test
    public void pingIsReceivedByItsOwnListener() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setOut(new PrintStream(logged, true));
        try {
            JMSPingC ping = new JMSPingC();
            // one ping now, the next in an hour
            ping.setArguments(new String[] {"-t", "3600"});
            ping.run();
            for (int i = 0; i < 100 && !logged.toString().contains("JMSPingC: jms ping #0 took"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(console);
        }
        String log = logged.toString();
        assertTrue(log, log.contains("JMSPingC: jms ping #0 took"));
    }
}
