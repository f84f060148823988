package com.galtaren.jmsx.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.dbms.loader.JMSJNDIEntryXMLLoader;
import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.system.server.VirtualServerStartupDBLoaderC;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.jms.JMSException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JMS diagnostic tools as they run alone, behind the licence check: each reads its JMS set-up
 * (JMSDBMBeanC) from the broker and JNDI entries that the JMS data loader writes from the server's
 * JMSMBean.xml for the starter package's virtual server, as VirtualServerStartupDBLoaderC reads it
 * for the start. The test listener writes what the test
 * publisher replays from its message file, and the ping tool receives its own pings.
 */
public class JMSToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadJMSSetUp() throws Exception {
        PersistenceTestSupport.beginBehindLicenceCheck();
        String starter = new File(PackageLoaderC.class.getResource("/com/galtaren/dbms/loader/starter/manifest.txt").toURI()).getParent();
        PackageLoaderC.main(new String[] {"-standalone", "-d", starter});
        // the user that VirtualServerStartupDBLoaderC runs as
        Path folder = Files.createTempDirectory("users");
        Files.write(folder.resolve("manifest.txt"), "User\n".getBytes());
        Files.write(folder.resolve("User.csv"), "ShortName,LongName,Description,Organization\nIntegral1,Integral1,The user of the JMS set-up loader,MAIN\n".getBytes());
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString()});
        JMSJNDIEntryXMLLoader.main(new String[] {"-standalone"});
    }

    @After
    public void tearDown() {
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void theSetUpIsReadFromTheDatabase() throws Exception {
        // the server's JMS set-up as the start reads it
        VirtualServerStartupDBLoaderC.main(new String[0]);
        JMSMBeanC jms = JMSMBeanC.getInstance();
        assertTrue(jms instanceof JMSDBMBeanC);
        assertEquals("GlobalBroker", jms.getBrokerList().iterator().next().getShortName());
        assertEquals(18, jms.getDestinationList().size());
        // the server's own destinations are LOCAL to it, the broker's topics GLOBAL
        assertEquals("LOCAL", jms.getDestination("Scheduler.Default").getScope());
        assertEquals("GLOBAL", jms.getDestination("TOPIC.HEARTBEAT.SERVICE").getScope());
        assertEquals("GlobalBroker", jms.getDestination("TestTopic").getJmsBroker().getShortName());

        // a destination that the database does not hold is unknown
        assertNull(jms.getDestination("NoSuchTopic"));
        JMSManager.initStandalone();
        try {
            JMSManager.getInstance().sendMessage("NoSuchTopic", "text");
            fail("sent to an unknown destination");
        } catch (JMSException expected) {
            assertEquals("Unknown JMS destination NoSuchTopic", expected.getMessage());
        }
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
    public void listenerWritesTheWholeBytesBodyToItsFile() throws Exception {
        File out = new File(folder.getRoot(), "TestTopic");
        JMSTestListenerC listener = new JMSTestListenerC();
        listener.setArguments(new String[] {"-destination", "TestTopic", "-noprop", "-file", out.getPath()});
        listener.run();

        JMSManager.getInstance().sendMessage("TestTopic", "bid=1.1012".getBytes(), null, -1, -1, -1L);
        String written = "";
        for (int i = 0; i < 100 && !written.endsWith("</jmsmsg>"); i++) {
            Thread.sleep(100);
            if (out.exists()) {
                written = new String(Files.readAllBytes(out.toPath()));
            }
        }
        assertTrue(written, written.endsWith("<byte>bid=1.1012</byte></jmsmsg>"));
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
