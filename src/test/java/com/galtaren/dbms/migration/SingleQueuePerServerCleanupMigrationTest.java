package com.galtaren.dbms.migration;

import static org.junit.Assert.assertEquals;

import com.galtaren.dbms.loader.JMSJNDIEntryXMLLoader;
import com.galtaren.dbms.migration.integral5_7.SingleQueuePerServerCleanupMigrationC;
import com.galtaren.jmsx.management.SonicMQManagementC;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.StarterData;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.system.server.VirtualServerStartupDBLoaderC;
import com.galtaren.system.server.VirtualServerType;
import com.galtaren.system.server.VirtualServerTypeC;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The single queue per server clean-up migration over the database JMS configuration (as
 * {@link MigrationsTest} loads it): it deletes the group trade queue entries TOIS.TRADES.GRP%,
 * asking the SonicMQ management API of their broker to delete the queues too, then checks that each
 * order adaptor, broker adaptor and FXI server has its trade queue entry on each global broker, and
 * ends the JVM. The SonicMQ stand-in refuses the connection, which ends the delete step after the
 * first entry read and fails the run; that delete is rolled back and both group entries stay.
 */
public class SingleQueuePerServerCleanupMigrationTest {

    @Test
    public void cleanupDeletesTheGroupTradeQueuesAndVerifiesEachServersQueue() throws Exception {
        // The starter user's session is begun before the loaders run, so they write into the
        // starter data.
        StarterData.beginAsTheStarterUser();
        JMSJNDIEntryXMLLoader.main(new String[] {"-standalone"});
        VirtualServerStartupDBLoaderC.main(new String[0]);   // galtaren1, an FXIServer
        StarterData.beginAsTheStarterUser();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        Namespace namespace = (Namespace) MigrationsTest.existing(uow, NamespaceC.class, "MAIN");
        VirtualServerC adaptor = (VirtualServerC) uow.registerObject(new VirtualServerC());
        adaptor.setShortName("adaptor1");   // without its trade queue
        adaptor.setVirtualServerType((VirtualServerType) MigrationsTest.existing(uow, VirtualServerTypeC.class, "OrderAdaptor"));
        adaptor.setNamespace(namespace);
        // a numbered global broker, a Sonic one (its bean properties given before it is registered)
        JMSBrokerC sonic = new JMSBrokerC();
        // The broker URL given here is the one the expected connection error names, so the two
        // must change together.
        sonic.setBeanProperties("brokerURL=tcp://sonic10:2506;brokerDomain=Domain1;brokerAdminUserName=Administrator;brokerAdminUserPassword=secret");
        JMSBrokerC global10 = (JMSBrokerC) uow.registerObject(sonic);
        global10.setShortName("GlobalBroker10");
        global10.setNamespace(namespace);
        // Each row is JNDI name, broker, server (null for none). The two GRP rows are what the
        // migration deletes. galtaren1 has an entry on both global brokers, so it passes the
        // check. adaptor1 has one only on GlobalBroker10, so the check reports it missing for
        // GlobalBroker.
        String[][] entries = {{"TOIS.TRADES.GRP1", "GlobalBroker10", null}, {"TOIS.TRADES.GRP2", "GlobalBroker10", null},
                {"TOIS.TRADES.galtaren1", "GlobalBroker", "galtaren1"}, {"TOIS.TRADES.galtaren1.GlobalBroker10", "GlobalBroker10", "galtaren1"},
                {"TOIS.TRADES.adaptor1.GlobalBroker10", "GlobalBroker10", "adaptor1"}};
        for (String[] row : entries) {
            JNDIEntryC entry = (JNDIEntryC) uow.registerObject(new JNDIEntryC());
            entry.setJndiName(row[0]);
            // The JMS name is "galtaren" plus the JNDI name, which is the form the expected delete
            // line checks.
            entry.setJmsName("galtaren" + row[0]);
            entry.setJmsBroker(row[1].equals("GlobalBroker") ? (JMSBrokerC) MigrationsTest.existing(uow, JMSBrokerC.class, "GlobalBroker") : global10);
            entry.setVirtualServer(row[2] == null ? null : row[2].equals("adaptor1") ? adaptor : (VirtualServerC) MigrationsTest.existing(uow, VirtualServerC.class, row[2]));
            entry.setNamespace(namespace);
        }
        uow.commit();
        // Cached objects are dropped so the migration reads what was committed rather than this
        // session's copies.
        PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();

        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        // The connection error is logged by the management class, not the migration, so both
        // loggers are captured.
        Class[] logging = {SingleQueuePerServerCleanupMigrationC.class, SonicMQManagementC.class};
        for (Class c : logging) {
            ((Logger) LoggerFactory.getLogger(c)).addAppender(logged);
        }
        // the migration ends the JVM when it is done: the loader's run logs the trapped exit
        System.setSecurityManager(new SecurityManager() {
            // Every permission but exit is allowed, so the migration's work and the later reset
            // are not refused by the default policy.
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                // The exit status travels in the exception message; the expected "Run exception /
                // exit 1" line depends on this text.
                throw new SecurityException("exit " + status);
            }
        });
        IdcSessionManager.getInstance().setSessionContext(null);
        try {
            SingleQueuePerServerCleanupMigrationC.main(new String[] {"-standalone", "-v"});
        } finally {
            // This is reset in finally so that later tests can exit normally even if main throws.
            System.setSecurityManager(null);
            for (Class c : logging) {
                ((Logger) LoggerFactory.getLogger(c)).detachAppender(logged);
            }
        }

        List<String> lines = new ArrayList<String>();
        for (ILoggingEvent event : logged.list) {
            // Only events at WARN or above are compared. A throwable's message is appended after "
            // / ", which gives the expected "Error connecting ... / No broker ..." form.
            if (event.getLevel().isGreaterOrEqual(Level.WARN)) {
                lines.add(event.getFormattedMessage() + (event.getThrowableProxy() == null ? "" : " / " + event.getThrowableProxy().getMessage()));
            }
        }
        // the first GRP entry read (in no set order) is deleted; the refused connection then ends the step, and the delete is rolled back
        String deleted = lines.get(0).replaceAll("About to delete JNDIEntry : (TOIS\\.TRADES\\.GRP\\d) .*", "$1");
        assertEquals(Arrays.asList("About to delete JNDIEntry : " + deleted + " JMSName : galtaren" + deleted + " Broker : GlobalBroker10 from DB.",
                "Error connecting to Broker : tcp://sonic10:2506 / No broker management connector is available for tcp://sonic10:2506",
                "Exception occured :  / Not able to Connect SonicMQ server via management API.",
                "SingleQueuePerServerCleanupMigrationC.verifySingleQueuePerServerJNDIEntries.ERROR : Verification Failed. "
                        + "TOIS.TRADES.adaptor1 doesn't exists for GlobalBroker GlobalBroker",
                "SingleQueuePerServerCleanupMigrationC.verifySingleQueuePerServerJNDIEntries().INFO : Successfully completed "
                        + "SingleQueuePerServerCleanupMigration.",
                "\tRun exception / exit 1"), lines);
        // Cached objects are dropped again so the check sees the database after the rollback.
        PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();
        Set<String> left = new TreeSet<String>();
        for (Object found : QueryFactory.getQueryService().findAll(JNDIEntryC.class)) {
            JNDIEntryC entry = (JNDIEntryC) found;
            if (entry.getJndiName().startsWith("TOIS.TRADES.")) {
                // Each entry is keyed as jndi:broker:server, with "null" for no server, the same
                // form that kept is built in.
                left.add(entry.getJndiName() + ":" + entry.getJmsBroker().getShortName() + ":"
                        + (entry.getVirtualServer() == null ? null : entry.getVirtualServer().getShortName()));
            }
        }
        Set<String> kept = new TreeSet<String>();
        for (String[] row : entries) {
            // A null server concatenates as "null", which matches the key built for an entry
            // without a server.
            kept.add(row[0] + ":" + row[1] + ":" + row[2]);
        }
        // Equal sets mean that the rolled-back delete left both GRP entries and that no trade
        // entry was added or lost.
        assertEquals(kept, left);
    }
}
