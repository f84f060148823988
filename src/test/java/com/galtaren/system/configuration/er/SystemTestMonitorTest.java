package com.galtaren.system.configuration.er;

import static org.junit.Assert.assertTrue;

import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.IdcCustomMBeanRegistryC;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * The MBean monitor tool run alone, in a process of its own, against this started server: it
 * connects to the MBean server that the server opens to other processes and logs the attributes
 * that its shipped configuration names, of the MBeans that the startup task registers.
 */
public class SystemTestMonitorTest {

    @Test
    public void runAloneLogsTheConfiguredAttributesOfTheServersMBeans() throws Exception {
        MBeanServer server = ConfigurationFactory.getMBeanServer();
        // The wait below allows the registration to finish after startup returns: up to 100 × 100
        // ms, 10 seconds.
        new IdcCustomMBeanRegistryC(null).startup("IdcCustomMBeanRegistryC", new Hashtable());
        ObjectName registered = new ObjectName("Integral5:Location=Integral5,Name=Server,Type=ServerConfig");
        for (int i = 0; i < 100 && !server.isRegistered(registered); i++) {
            Thread.sleep(100);
        }

        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Same JVM and class path, so the child reads the same shipped configuration as this
        // process.
        Process monitor = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                SystemTestMonitorC.class.getName()).redirectErrorStream(true).start();
        // Merged stderr is read to the end before waitFor, so a full output pipe cannot stall the
        // child.
        String log = new String(monitor.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // False if the child is still running after 60 seconds.
        assertTrue(monitor.waitFor(60, TimeUnit.SECONDS));
        assertTrue(log, log.contains("RemoteMX4JMBeanServer"));
        assertTrue(log, log.contains("Name=Server,Type=ServerConfig[VirtualServerName]: " + ConfigurationFactory.getServerMBean().getVirtualServerName()));
        assertTrue(log, log.contains("Result: PASSED"));
    }
}
