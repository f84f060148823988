package com.galtaren.jmsx.test.latency;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The latency tester run alone, in a process of its own, against the broker that its options name.
 */
public class LatencyTesterTest {

    @Test
    public void mainConnectsEveryTesterToTheBrokerOption() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process tester = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                LatencyTesterC.class.getName(), "-broker", "vm://latency?broker.persistent=false&broker.useJmx=false",
                "-msgs", "2", "-delay", "0").redirectErrorStream(true).start();
        String log = new String(tester.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(tester.waitFor(60, TimeUnit.SECONDS));
        assertFalse(log, log.contains("Unable to"));
        assertTrue(log, log.contains("latencyTest for DeliveryMode = DISCARDABLE\nAvg Time = "));
    }
}
