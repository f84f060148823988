package com.galtaren.system.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.system.configuration.ConfigurationFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The diagnostic tools as their mains run them: the version report and the URL checker.
 */
public class DiagnosticToolsTest {

    private PrintStream console;
    private ByteArrayOutputStream printed;

    @Before
    public void captureConsole() {
        console = System.out;
        printed = new ByteArrayOutputStream();
        // Autoflush, so everything printed is in the buffer before it is checked. The console is
        // restored after each test.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    @Test
    public void versionReportsTheBuild() {
        VersionC.main(new String[0]);
        String out = printed.toString();
        assertTrue(out, out.contains("Integral.buildNumber: " + ConfigurationFactory.getVersionMBean().getBuildNumber()));
        // the build time of Version.properties is the date the version MBean was created
        assertTrue(out, out.contains("Integral.buildTime: 2026-12-12 00:00:00 GMT"));
        assertEquals(ConfigurationFactory.getVersionMBean().getBuildDateTime(), ConfigurationFactory.getVersionMBean().getDateTimeCreated());
    }

    @Test
    public void urlCheckerPrintsEachFetchBeforeItReturns() throws Exception {
        // A file URL of the project's pom, so no network is needed.
        String url = new File("pom.xml").toURI().toString();
        URLCheckerC.main(new String[] {"-v", "-numThreads", "2", "-numIterations", "1", "-url", url});
        String out = printed.toString();
        // One line for each thread, URLTest_0 and URLTest_1, each at iteration 0.
        assertTrue(out, out.contains("URLTest_0\t0\t"));
        assertTrue(out, out.contains("URLTest_1\t0\t"));
        // With limit -1, split keeps a trailing empty piece, so pieces minus one counts every
        // marker, even one at the very end: 2 threads × 1 iteration = 2.
        assertEquals(out, 2, out.split("######## STOP " + url, -1).length - 1);
    }

    @Test
    public void connectionTesterPollsTheUrlsOfItsBundle() throws Exception {
        // its main polls until the process ends: one round now, the next in an hour
        System.setProperty("POLLING.INTERVAL", "3600000");
        Thread tester = new Thread() {
            public void run() {
                ConnectionTesterC.main(new String[] {"-v"});
            }
        };
        // A daemon, so the main that never returns does not keep the JVM alive after the test.
        tester.setDaemon(true);
        tester.start();
        // Three pieces means at least two "bytes in " lines, one for each URL. The wait is up to
        // 10 seconds.
        for (int i = 0; i < 100 && printed.toString().split("bytes in ").length < 3; i++) {
            Thread.sleep(100);
        }
        String out = printed.toString();
        assertTrue(out, out.contains("file:pom.xml  0123456 ") && out.contains(", " + new File("pom.xml").length() + "bytes in "));
        assertTrue(out, out.contains("file:README.md  0123456 ") && out.contains(", " + new File("README.md").length() + "bytes in "));
    }
}
