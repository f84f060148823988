package com.galtaren.jmsx.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.dbms.loader.JMSJNDIEntryXMLLoader;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.system.server.VirtualServerTypeC;
import com.galtaren.system.server.VirtualServerStartupDBLoaderC;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The queue checker as it runs alone, behind the licence check, as the user Integral1@MAIN: it
 * reads the queues of the JMS set-up from the database and groups those of each Sonic broker by the
 * broker's bean properties (URL, domain, view, admin user) to ask that broker for its queues; a
 * Sonic broker without a domain (the shipped GlobalBroker) cannot be checked. The Sonic management
 * stand-in refuses every connection, so no broker's queues are compared.
 */
public class CheckQueuesUtilTest {

    @BeforeClass
    public static void loadJMSSetUp() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        Path folder = Files.createTempDirectory("users");
        Files.write(folder.resolve("manifest.txt"), "User\n".getBytes());
        Files.write(folder.resolve("User.csv"), "ShortName,LongName,Description,Organization\nIntegral1,Integral1,The user of the JMS tools,MAIN\n".getBytes());
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString()});
        // the server's JMS set-up, as its first start writes it
        JMSJNDIEntryXMLLoader.main(new String[] {"-standalone"});
        // a Sonic broker with two queues
        QueryService queries = QueryFactory.getQueryService();
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext("Integral@MAIN"));
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
        // the bean properties are given before the broker is registered: their map, which
        // getBeanProperty reads, is built by the setter alone, not by the mapping
        JMSBrokerC sonic = new JMSBrokerC();
        sonic.setBeanProperties("brokerURL=tcp://sonic1:2506;brokerDomain=Domain1;brokerViewName=/Brokers/Broker1;"
                + "brokerAdminUserName=Administrator;brokerAdminUserPassword=secret");
        JMSBrokerC broker = (JMSBrokerC) tx.getUOW().registerObject(sonic);
        broker.setShortName("SONIC1");
        broker.setNamespace((NamespaceC) tx.getUOW().registerObject(queries.find(NamespaceC.class, "MAIN")));
        broker.setServerGroup("galtaren");
        broker.setVirtualServerType((VirtualServerTypeC) tx.getUOW().registerObject(queries.find(VirtualServerTypeC.class, "SonicBroker")));
        for (String name : new String[] {"ORDERS", "TRADES"}) {
            JNDIEntryC queue = (JNDIEntryC) tx.getUOW().registerObject(new JNDIEntryC());
            queue.setJndiName("QUEUE." + name);
            queue.setJmsName(name);
            queue.setJmsBroker(broker);
            queue.setScope("GLOBAL");
            queue.setQueueEntry(true);
            queue.setVirtualServer((VirtualServerC) tx.getUOW().registerObject(queries.find(VirtualServerC.class, "GLOBALVS")));
            queue.setNamespace(broker.getNamespace());
        }
        tx.commit();
    }

    @Test
    public void queuesAreGroupedByTheirSonicBroker() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // the tool ends the JVM when it is done
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            CheckQueuesUtilC.main(new String[0]);
        } catch (SecurityException exit) {
            assertEquals("exit -1", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
            System.setOut(console);
        }
        String out = printed.toString();
        assertEquals(out, 1, CheckQueuesUtilC._sonicBrokerList.size());
        assertEquals(2, CheckQueuesUtilC._sonicBrokerList.get("SONIC1")._sonicQueues.size());
        assertTrue(out, out.contains("SonicMQ Broker Broker URL : tcp://sonic1:2506 Domain Name : Domain1 View : Broker1"));
        assertTrue(out, out.contains("CheckQueues - Connection to Sonic Failed"));
        assertTrue(out, out.contains("Unable to check queue : ClientService jmsName : CLIENT.SERVICE Broker : GlobalBroker"));
        assertTrue(out, out.endsWith("Done.... Exiting....\n"));
    }
}
