package com.galtaren.dbms.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.system.server.VirtualServerStartupDBLoaderC;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The loaders of the JMS configuration that a server keeps in the database, behind the licence
 * check, in the order a server's first start runs them: the XML loader writes the shipped
 * JMSMBean.xml (brokers and JNDI entries) to the database and marks the server as loaded; the
 * start-up loader then starts the database JMS configuration from those rows; the CSV loaders of
 * brokers and JNDI entries (through the package loader) and the JNDI entry migration loader (its
 * own main, one file) add to it.
 */
public class JMSConfigurationLoadersTest {

    /**
     * Collects what the loaders' logger reports, so the rejected-row test can read it after the
     * load. It is static so it outlives the one-time setup.
     */
    private static final ListAppender<ILoggingEvent> LOGGED = new ListAppender<ILoggingEvent>();

    private static QueryService queries;

    @BeforeClass
    public static void loadTheConfiguration() throws Exception {
        // Everything below runs behind the licence check this opens, so it has to come first.
        PersistenceTestSupport.beginBehindLicenceCheck();
        // The starter package is located on the class path as the folder that holds its manifest.
        String starter = new File(JMSConfigurationLoadersTest.class.getResource("starter/manifest.txt").toURI()).getParent();
        // The order of these three loads is the order of a first start. The starter package comes
        // first, so the names the shipped XML gives already exist. The XML loader runs next,
        // writing the brokers and entries and marking the server as loaded. The start-up loader
        // runs last, because it starts from the rows the XML loader wrote.
        PackageLoaderC.main(new String[] {"-standalone", "-d", starter});
        JMSJNDIEntryXMLLoader.main(new String[] {"-standalone"});
        VirtualServerStartupDBLoaderC.main(new String[0]);

        Path folder = Files.createTempDirectory("jms");
        // Brokers come before entries in the manifest because each entry row names its broker.
        Files.write(folder.resolve("manifest.txt"), "JMSBroker\nJNDIEntry\n".getBytes());
        Files.write(folder.resolve("JMSBroker.csv"), ("ShortName,Organization,ServerType,ServerGroup,Description,TpConClassName,"
                + "TpConJNDIName,TpConPoolSize,TpConRel,QconClassName,QConJNDIName,QConPoolSize,QconRel,TopicSeperator,TopicWildCard\n"
                + "BROKER1,MAIN,SonicBroker,galtaren,First,org.apache.activemq.ActiveMQConnectionFactory,TCF1,2,true,"
                + "org.apache.activemq.ActiveMQConnectionFactory,QCF1,3,false,.,*\n"
                + "BROKER2,MAIN,MQSeriesBroker,galtaren,Second,com.ibm.mq.jms.MQTopicConnectionFactory,TCF2,1,false,"
                + "com.ibm.mq.jms.MQQueueConnectionFactory,QCF2,1,false,.,#\n").getBytes());
        // The package's entry file and the migration file share this one header, so both are read
        // with the same columns.
        String entryHeader = "JNDIName,JMSName,Type,Broker,Namespace,Scope,VirtualServer,ServerGroup,Monitor,TimeToLive,Priority,DelMode,Discardable\n";
        // TOPIC.TRY is GLOBAL with no server and reads back on GLOBALVS. QUEUE.LOST names a broker
        // that no file writes, so it must be logged and not written.
        Files.write(folder.resolve("JNDIEntry.csv"), (entryHeader
                + "TOPIC.TRY,TOPIC.TRY,Topic,BROKER1,MAIN,GLOBAL,,,N,0,4,2,false\n"
                + "QUEUE.TRY,QUEUE.TRY,Queue,BROKER2,MAIN,LOCAL,galtaren1,,N,60000,5,1,true\n"
                + "QUEUE.LOST,QUEUE.LOST,Queue,NOSUCHBROKER,MAIN,GLOBAL,,,N,0,4,2,false\n").getBytes());
        Path migration = folder.resolve("JNDIEntryMigration.csv");
        // ${VS} in the JMS name takes the row's virtual server. QUEUE.${VS}.MIGRATED on galtaren1
        // reads back as QUEUE.galtaren1.MIGRATED.
        Files.write(migration, (entryHeader + "QUEUE.MIGRATED,QUEUE.${VS}.MIGRATED,Queue,BROKER1,MAIN,LOCAL,galtaren1,,N,0,4,2,false\n").getBytes());

        // The appender is attached only around the CSV and migration loads, so LOGGED holds only
        // what they report. The finally block detaches it even when a load throws.
        LOGGED.start();
        Logger loadersLog = (Logger) LoggerFactory.getLogger("com.galtaren.dbms.loader");
        loadersLog.addAppender(LOGGED);
        try {
            PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString()});
            JNDIEntryMigrationLoaderC.main(new String[] {"-standalone", "-f", migration.toString()});
        } finally {
            loadersLog.detachAppender(LOGGED);
        }
        queries = QueryFactory.getQueryService();
    }

    @Test
    public void theShippedXmlConfigurationIsWrittenAndTheServerStartsFromIt() throws Exception {
        JMSBrokerC global = (JMSBrokerC) queries.find(JMSBrokerC.class, "GlobalBroker");
        assertEquals("SonicBroker", global.getVirtualServerType().getShortName());
        // The XML loader marks the server as loaded.
        assertTrue(((VirtualServerC) queries.find(VirtualServerC.class, "galtaren1")).isJNDILoaded());
        JMSMBeanC started = JMSMBeanC.getInstance();
        // After start-up the JMS configuration comes from the database variant.
        assertTrue(started instanceof JMSDBMBeanC);
        // TOPIC.AUDIT comes only from the shipped XML, through its broker.
        assertEquals("GlobalBroker", started.getDestination("TOPIC.AUDIT").getJmsBroker().getShortName());
    }

    @Test
    public void theCsvBrokersAndEntriesAreWrittenWithTheNamesTheyResolve() throws Exception {
        JMSBrokerC broker = (JMSBrokerC) queries.find(JMSBrokerC.class, "BROKER2");
        assertEquals("MQSeriesBroker", broker.getVirtualServerType().getShortName());
        assertEquals("TCF2", broker.getTopicConnectionFactory_jndiName());
        JNDIEntryC queue = entry("QUEUE.TRY");
        assertEquals("BROKER2", queue.getJmsBroker().getShortName());
        assertEquals("galtaren1", queue.getVirtualServer().getShortName());
        assertTrue(queue.isQueueEntry());
        JNDIEntryC topic = entry("TOPIC.TRY");
        // An entry with GLOBAL scope and no server is bound to GLOBALVS.
        assertEquals("GLOBALVS", topic.getVirtualServer().getShortName());
        assertFalse(topic.isQueueEntry());
        assertEquals("QUEUE.galtaren1.MIGRATED", entry("QUEUE.MIGRATED").getJmsName());
    }

    @Test
    public void anEntryNamingAnUnknownBrokerIsReportedAndNotWritten() throws Exception {
        List<String> messages = new ArrayList<String>();
        for (ILoggingEvent event : LOGGED.list) {
            messages.add(event.getFormattedMessage());
        }
        // The whole formatted message must match exactly.
        assertTrue(messages.toString(), messages.contains("Not able to load JNDIEntry : QUEUE.LOST Reason : brokerName is not proper."));
        // A missing entry comes back as null from the scan below.
        assertEquals(null, entry("QUEUE.LOST"));
    }

    /**
     * This scans every entry by JNDI name and returns null when none matches.
     */
    private static JNDIEntryC entry(String jndiName) throws Exception {
        for (JNDIEntryC entry : (Collection<JNDIEntryC>) queries.findAll(JNDIEntryC.class)) {
            if (entry.getJndiName().equals(jndiName)) {
                return entry;
            }
        }
        return null;
    }
}
