package com.galtaren.system.configuration.er;

import static org.junit.Assert.assertTrue;

import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.IdcCustomMBeanRegistryC;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.management.ObjectName;

import org.junit.Test;

/**
 * The MBean monitor tool logs the attributes that its shipped configuration names, of the MBeans
 * that the startup task registers with the server's MBean server.
 */
public class SystemTestMonitorTest {

    @Test
    public void logsTheConfiguredAttributesOfTheRegisteredMBeans() throws Exception {
        new IdcCustomMBeanRegistryC(null).startup("IdcCustomMBeanRegistryC", new Hashtable());
        ObjectName registered = new ObjectName("Integral5:Location=Integral5,Name=Server,Type=ServerConfig");
        for (int i = 0; i < 100 && !ConfigurationFactory.getMBeanServer().isRegistered(registered); i++) {
            Thread.sleep(100);
        }

        PrintStream console = System.out;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setOut(new PrintStream(logged, true));
        try {
            SystemTestMonitorC.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        String log = logged.toString();
        assertTrue(log, log.contains("Name=Server,Type=ServerConfig[VirtualServerName]: " + ConfigurationFactory.getServerMBean().getVirtualServerName()));
        assertTrue(log, log.contains("Result: PASSED"));
    }
}
