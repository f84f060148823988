/*
 * Removes every JNDI entry whose name starts with TOIS.TRADES.GRP, along with the matching queues
 * on each entry's broker. It then checks that each OrderAdaptor, BrokerAdaptor and FXIServer
 * virtual server has a trade queue entry on every valid global broker. load opens one transaction,
 * runs the deletion and then the check, and ends the transaction with their combined result before
 * exiting the process. While walking the entries, the deletion fills two maps keyed by broker, and
 * only afterwards uses them to delete queues one broker at a time. Global brokers are read by name
 * prefix and then filtered by a numeric suffix rule.
 */
package com.galtaren.dbms.migration.integral5_7;

import com.galtaren.jmsx.JMSBroker;
import com.galtaren.jmsx.JMSPropertiesMBeanC;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.jmsx.management.SonicMQManagementC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.server.VirtualServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class SingleQueuePerServerCleanupMigrationC extends FileLoaderC implements DataLoader {
    /**
     * Maps each broker that owns a deleted entry to its open SonicMQ management connection, so
     * that each broker is connected to only once.
     */
    private Map managementCache = new HashMap();
    /**
     * Maps each broker to the JMS names of its deleted entries; these are the queues removed from
     * that broker once the database commit is done.
     */
    private Map jndiEntryMap = new HashMap();

    /**
     * An IllegalStateException from option parsing or the run is rethrown to the caller. Any other
     * exception is only logged.
     */
    public static void main(String[] args) {
        SingleQueuePerServerCleanupMigrationC loader = new SingleQueuePerServerCleanupMigrationC();

        try {
            loader.setOptions(args);
            loader.run();
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            loader.logError(
                "SingleQueuePerServerCleanupMigrationC.main.ERROR : Error encountered during MonitorEntry migration.", e);
        }
    }

    @Override
    public boolean load(String aFileName) {
        // The steps are combined with &=, which does not short-circuit, so the verification still
        // runs when the deletion has failed.
        boolean passed = true;

        //Start Transaction before deleting JNDI Entries.
        startTransaction();

        // This step returns false when an exception is thrown during the database or broker clean-up.
        passed &= deleteTradeGRPJNDIEntries();

        passed &= verifySingleQueuePerServerJNDIEntries();

        //End Transaction after commiting JNDI Entries.
        endTransaction(passed);
        
        // The process exits right after the transaction ends, with status 0 on success and 1 on
        // failure, so the return below is never reached.
        System.exit(passed ? 0 : 1);
        
        return passed;
    }

    /**
     * The method returns false only when no matching server is found or an exception is thrown. A
     * missing expected entry is logged but leaves the result true. If getAllGlobalBrokers returned
     * null, the broker loop throws and the exception yields false.
     */
    private boolean verifySingleQueuePerServerJNDIEntries() {
        if (log.isDebugEnabled()) {
            log.debug("SingleQueuePerServerCleanupMigrationC.verifySingleQueuePerServerJNDIEntries.DEBUG - begin");
        }

        Collection brokers = getAllGlobalBrokers();
        try {

            ExpressionBuilder eb = new ExpressionBuilder();
            Expression exp = eb.get("virtualServerType").get("shortName").equal("OrderAdaptor");
            Expression exp1 = eb.get("virtualServerType").get("shortName").equal("BrokerAdaptor");
            Expression exp2 = eb.get("virtualServerType").get("shortName").equal("FXIServer");

            // The three server-type conditions are joined with OR, so a server of any of the three
            // types is read.
            Collection servers = PersistenceFactory.newSession().readAllObjects(VirtualServer.class, exp.or(exp1).or(exp2));
            Expression mainNameSpaceExpr = eb.get("shortName").equal("MAIN");

            NamespaceC namespace = (NamespaceC) PersistenceFactory.newSession().readObject(NamespaceC.class, mainNameSpaceExpr);

            if (servers.size() == 0) {
                log.error("SingleQueuePerServerCleanupMigrationC.load.ERROR : Unable to get VirtualServers of type OrderAdaptor,BrokerAdaptor,FXIServer");
                return false;
            } else {
                Iterator i = servers.iterator();
                while (i.hasNext()) {
                    VirtualServer server = (VirtualServer) i.next();
                    Iterator itr = brokers.iterator();
                    while (itr.hasNext()) {
                        JMSBroker broker = (JMSBroker) itr.next();
                        String jndiName;
                        // Example: a server OA1 on the broker named exactly the global prefix
                        // expects TOIS.TRADES.OA1. On any other global broker, the broker's short
                        // name is appended after a dot.
                        if (JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix().equals(
                            broker.getShortName())) {
                            jndiName = "TOIS.TRADES." + server.getShortName();
                        } else {
                            jndiName = "TOIS.TRADES." + server.getShortName() + '.'
                                + broker.getShortName();
                        }

                        JNDIEntry globalBrokerSingleTradeQueue = getJNDIEntry(jndiName, server,
                            broker);

                        if (globalBrokerSingleTradeQueue == null) {
                            log.error("SingleQueuePerServerCleanupMigrationC.verifySingleQueuePerServerJNDIEntries.ERROR : Verification Failed. "
                                + jndiName
                                + " doesn't exists for GlobalBroker "
                                + broker.getShortName());
                        }
                    }    
                }
                
                log.warn("SingleQueuePerServerCleanupMigrationC.verifySingleQueuePerServerJNDIEntries().INFO : Successfully completed SingleQueuePerServerCleanupMigration.");
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Database deletes are committed before any broker queue is removed, so a broker failure after
     * the commit leaves queues behind without their JNDI rows. Exceptions are logged and false is
     * returned.
     */
    private boolean deleteTradeGRPJNDIEntries() {
        if (log.isDebugEnabled()) {
            log.debug("SingleQueuePerServerCleanupMigrationC.deleteTradeGRPJNDIEntries.DEBUG - begin");
        }

        ExpressionBuilder eb = new ExpressionBuilder();
        try {
            // LIKE with a trailing % matches every JNDI name that begins with TOIS.TRADES.GRP,
            // whatever follows.
            Expression jndiExp = eb.get("jndiName").like("TOIS.TRADES.GRP%");
            Vector jndiEntries = getTransaction().readAllObjects(JNDIEntryC.class, jndiExp);
            JNDIEntryC jndi = null;
            
            for (int i=0; i<jndiEntries.size(); i++) {
                jndi = (JNDIEntryC)jndiEntries.elementAt(i);
                log.warn("About to delete JNDIEntry : "+jndi.getJndiName() + " JMSName : "+ jndi.getJmsName() + " Broker : " +jndi.getJmsBroker().getShortName() +" from DB." );
                getTransaction().deleteObject(jndi);
                SonicMQManagementC managementObj = null; 
                JMSBroker broker = jndi.getJmsBroker();
                // The lookup uses the entry's broker as the key. A new connection is opened only
                // on first sight of that broker. If the connection fails, an exception is thrown
                // before commitAndResume is reached, so no delete has been committed yet and the
                // method returns false.
                if (((SonicMQManagementC)managementCache.get(jndi.getJmsBroker())) == null){
                    managementObj = new SonicMQManagementC(broker);
                    if (!managementObj.startManagementConnection()){
                        throw new Exception("Not able to Connect SonicMQ server via management API.");
                    }
                    managementCache.put(broker,managementObj);
                }
                // A name list is created on first use for each broker, so duplicate JMS names on
                // one broker are queued for deletion more than once.
                List list = (List)jndiEntryMap.get(broker);
                if (list == null) {
                    list = new ArrayList();
                    jndiEntryMap.put(broker, list);
                }
                list.add(jndi.getJmsName());
            }
            
            getTransaction().commitAndResume();
            
            // Both maps are filled in the same loop pass for the same broker, so every broker in
            // managementCache has a name list. Each broker's queue deletes are committed and its
            // connection closed before the next broker is handled.
            Iterator managementObjItr = managementCache.entrySet().iterator();
            while (managementObjItr.hasNext()){
                Map.Entry entry = (Map.Entry) managementObjItr.next();
                List deleteJNDIEntries = (List)jndiEntryMap.get(entry.getKey());
                Iterator deleteJNDIEntryItr = deleteJNDIEntries.iterator();
                while(deleteJNDIEntryItr.hasNext()){
                    String jmsName = (String)deleteJNDIEntryItr.next();
                    ((SonicMQManagementC)entry.getValue()).deleteQueue(jmsName);
                }
                ((SonicMQManagementC)entry.getValue()).commit();
                ((SonicMQManagementC)entry.getValue()).stopManagementConnection();
            }
            log.warn("SingleQueuePerServerCleanupMigrationC.deleteTradeGRPJNDIEntries().INFO : Successfully completed SingleQueuePerServerCleanupMigration.");
        } catch (Exception e) {
            log.error("Exception occured : ", e);
            return false;
        }
        

        if (log.isDebugEnabled()) {
            log.debug("SingleQueuePerServerCleanupMigrationC.deleteTradeGRPJNDIEntries.DEBUG - end");
        }
        return true;
    }
    
    
    /**
     * The LIKE query also matches names whose suffix is not a number, or is below the start
     * sequence. validateGlobalBroker filters those out. The method returns null when the query
     * result is null or when any exception occurs.
     */
    private Collection getAllGlobalBrokers() {
        try {
            Expression expr = new ExpressionBuilder().get("shortName").like(
                JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix() + "%");

            Collection globalBrokers = new ArrayList();
            Collection allGlobalBrokers = PersistenceFactory.newSession().readAllObjects(
                JMSBrokerC.class, expr);
            if (allGlobalBrokers == null) {
                return null;
            } else {
                Iterator i = allGlobalBrokers.iterator();

                while (i.hasNext()) {
                    JMSBroker broker = (JMSBroker) i.next();
                    if (validateGlobalBroker(broker.getShortName())) {
                        globalBrokers.add(broker);
                    }
                }
            }

            return globalBrokers;
        } catch (Exception e) {
            log
            .error(
                "SingleQueuePerServerMigrationC.getAllGlobalBrokers.ERROR : Error while retrieving all global brokers.",
                e);
            return null;
        }
    }
    
    /**
     * A name is accepted if it equals the prefix, or if its suffix after the prefix is a number at
     * least as large as the additional start sequence. For example, the prefix followed by 3 is
     * accepted when the start sequence is 2, and rejected when it is 5.
     */
    private boolean validateGlobalBroker(String brokerName) {
        boolean validBrokerName = false;
        try {
            if (brokerName != null) {
                String prefix = JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix();
                if (prefix.equals(brokerName)) {
                    return true;
                } else if (brokerName.startsWith(prefix)) {
                    // A non-numeric suffix makes parseInt throw. The catch below logs that, and
                    // the method falls through to the warning and returns false.
                    int num = Integer.parseInt(brokerName.substring(prefix.length()));
                    if (num >= JMSPropertiesMBeanC.getInstance()
                        .getAdditionalGlobalBrokerStartSequence()) {
                        return true;
                    }
                } 
            }    
        } catch (Exception e) {
            log
                .error(
                    "SingleQueuePerServerMigrationC.validateGlobalBroker.ERROR : Error during validating broker name",
                    e);
        }
        
        log.warn("SingleQueuePerServerMigrationC.validateGlobalBroker.WARN : Not a valid global broker name=" + brokerName);
        
        return validBrokerName;
    }
    
    /**
     * Matches on all three fields together: JNDI name, virtual server and broker. Returns null
     * when no row matches, or when the read throws.
     */
    private JNDIEntry getJNDIEntry(String jndiName, VirtualServer vs, JMSBroker broker) {
        JNDIEntry jndiEntry = null;
        try {
            Expression expr = new ExpressionBuilder().get("jndiName").equal(jndiName);
            Expression exprVs = new ExpressionBuilder().get("virtualServer").equal(vs);
            Expression exprBroker = new ExpressionBuilder().get("jmsBroker").equal(broker);
            
            jndiEntry = (JNDIEntry) PersistenceFactory.newSession().readObject(JNDIEntryC.class, expr.and(exprVs).and(exprBroker));
        } catch (Exception e) {
            log
                .error(
                    "SingleQueuePerServerCleanupMigrationC.getAllGlobalBrokers.ERROR : Error while retrieving JNDIEntry.",
                    e);
        }
        return jndiEntry;
    }
}
