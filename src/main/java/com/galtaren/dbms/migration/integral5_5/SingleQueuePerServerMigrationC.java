/*
 * Command-line loader that sets up one trade queue per virtual server on each global JMS broker.
 * load collects the validated global brokers, the virtual servers of type OrderAdaptor,
 * BrokerAdaptor or FXIServer, and the MAIN namespace. For each broker it opens a transaction and
 * registers any missing queue JNDIEntry objects through createSingleQueuePerServerJNDIEntries. It
 * then either creates the Sonic queues through CreateSonicQueuesC or, with -version61, writes a
 * script file, and it ends the transaction with that broker's outcome. The options read by
 * setOptions (credentials, view, domain, test mode) feed both the queue creation and the script.
 */
package com.galtaren.dbms.migration.integral5_5;

import com.galtaren.jmsx.JMSBroker;
import com.galtaren.jmsx.JMSPropertiesMBeanC;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.jmsx.er.CreateSonicQueuesC;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.configuration.XMLConfigLoader;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;

public class SingleQueuePerServerMigrationC extends FileLoaderC implements DataLoader
{

    /**
     * Reassigned on every createSingleQueuePerServerJNDIEntries call; load iterates its own local
     * collection rather than this field.
     */
    public Collection<JMSBroker> brokers = new ArrayList<JMSBroker>();

    /**
     * These defaults hold unless -user, -password, -view or -domainName replace them. They are
     * passed to CreateSonicQueuesC and also written into the connect line of the queue script.
     */
    public String user = "Administrator";
    public String password = "Administrator";
    public String view = "/Brokers/Broker1";
    public String domainName = "Domain1";

    /**
     * This option controls whether sonic queues are actually created
     * by this migration program
     */
    public boolean testMode = false;

    /**
     * This option specifies whether to write a Sonic 6.1 queue creation script
     * to a file instead of creating the queues
     */
    public boolean version61 = false;

    /**
     * Method to provide command line access to the migration program.
     */
    public static void main(String[] args)
    {
        SingleQueuePerServerMigrationC loader = new SingleQueuePerServerMigrationC();
        try
        {
            loader.setOptions(args);
            loader.run();
        }
        catch (IllegalStateException e)
        {
            // IllegalStateException is rethrown and so escapes main, while every other Exception
            // subtype is only logged.
            throw e;
        }
        catch (Exception e)
        {
            loader.logError("SingleQueuePerServerMigrationC.main.ERROR : " + "Error encountered during MonitorEntry migration.", e);
        }
    }

    /**
     * Loads the data file using this migration class.
     * returns true if loading is successful.
     */
    @Override
    public boolean load(String aFileName)
    {
        boolean passed = true;
        // Records whether a transaction is open, so the catch block ends one with false only if it
        // was started and not yet ended.
        boolean inTransaction = false;
        // This returns null if the query fails; the for loop below then throws
        // NullPointerException, which the catch logs and reports as a failure.
        Collection<JMSBroker> brokers = getAllGlobalBrokers();
        try
        {
            ExpressionBuilder eb = new ExpressionBuilder();
            // The three expressions are combined with or, so a server of any one of the three
            // types is read.
            Expression exp = eb.get("virtualServerType").get("shortName").equal("OrderAdaptor");
            Expression exp1 = eb.get("virtualServerType").get("shortName").equal("BrokerAdaptor");
            Expression exp2 = eb.get("virtualServerType").get("shortName").equal("FXIServer");
            Collection<VirtualServer> servers = (Collection<VirtualServer>) PersistenceFactory.newSession().readAllObjects(
                    VirtualServer.class, exp.or(exp1).or(exp2));

            // Reuses the same ExpressionBuilder. The MAIN namespace is read once and set on every
            // JNDIEntry created for every broker.
            Expression mainNameSpaceExpr = eb.get("shortName").equal("MAIN");

            NamespaceC namespace = (NamespaceC) PersistenceFactory.newSession().readObject(NamespaceC.class, mainNameSpaceExpr);

            // With no matching servers, load fails before any broker transaction is opened.
            if ((servers.size() == 0))
            {
                String msg = "SingleQueuePerServerMigrationC.load.ERROR : Unable to get VirtualServers " + "of type OrderAdaptor,BrokerAdaptor,FXIServer";

                log.error(msg);
                return false;
            }
            for (JMSBroker broker : brokers)
            {
                // Each broker gets its own transaction, ended with that broker's own result, so a
                // failure on one broker does not affect the transactions already ended for earlier
                // brokers.
                this.startTransaction();
                inTransaction = true;
                // Clears the read-only settings left by the previous broker's transaction, then
                // marks brokers, servers and namespaces read-only so the unit of work does not
                // write changes to the objects that new entries refer to.
                this.getTransaction().removeAllReadOnlyClasses();
                this.getTransaction().addReadOnlyClass(JMSBrokerC.class);
                this.getTransaction().addReadOnlyClass(VirtualServerC.class);
                this.getTransaction().addReadOnlyClass(NamespaceC.class);
                Collection<String> queueNames = createSingleQueuePerServerJNDIEntries(broker, servers, namespace);

                // The configured URL may contain references, which the XML config loader resolves
                // before the protocol is cut off.
                String bURL = XMLConfigLoader.getInstance().resolveReferences(broker.getBeanProperty("brokerURL"));
                String hostNameUrl = null;
                if (bURL != null)
                {
                    // Remove the protocol name
                    hostNameUrl = bURL.substring("tcp://".length());
                }
                boolean brokerPassed = true;
                if (version61)
                {
                    downloadQueueDetailsToFile(queueNames, broker.getShortName(), hostNameUrl);
                }
                else
                {
                    // When version61 is set, a failed script write throws and is handled by the
                    // catch below, so only queue creation sets the result here.
                    brokerPassed = createSonicQueues(queueNames, hostNameUrl);
                }

                // passed accumulates over all brokers, so one failed broker makes load return
                // false while later brokers are still processed.
                passed &= brokerPassed;
                // Cleared before endTransaction, so that if ending the transaction throws, the
                // catch block does not end it a second time.
                inTransaction = false;
                this.endTransaction(brokerPassed);
            }
        }
        catch (Exception e)
        {
            log.error("SingleQueuePerServerMigrationC.load.ERROR : " + "Error in running Migration.", e);
            passed = false;
            if (inTransaction)
            {
                this.endTransaction(false);
            }
        }
        return passed;
    }

    private Collection<JMSBroker> getAllGlobalBrokers()
    {
        try
        {
            // LIKE prefix% also matches names such as prefixABC, so each match is filtered again
            // by validateGlobalBroker.
            Expression expr = new ExpressionBuilder().get("shortName").like(
                    JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix() + "%");
            Collection<JMSBroker> globalBrokers = new ArrayList<JMSBroker>();
            Collection<JMSBroker> allGlobalBrokers = (Collection<JMSBroker>) PersistenceFactory.newSession().readAllObjects(JMSBrokerC.class, expr);
            // A failed read or an exception gives null, while an empty result gives an empty list,
            // in which case load opens no transactions.
            if (allGlobalBrokers == null)
                return null;
            for (JMSBroker broker : allGlobalBrokers)
            {
                if (validateGlobalBroker(broker.getShortName()))
                {
                    globalBrokers.add(broker);
                }
            }
            return globalBrokers;
        }
        catch (Exception e)
        {
            log.error("SingleQueuePerServerMigrationC.getAllGlobalBrokers.ERROR : " + "Error while retrieving all global brokers.", e);
        }
        return null;
    }

    /**
     * Checks whether the broker name is the global broker prefix itself, or the prefix
     * followed by a number not below the additional global broker start sequence.
     */
    private boolean validateGlobalBroker(String brokerName)
    {
        boolean validBrokerName = false;
        try
        {
            if (brokerName != null)
            {
                String prefix = JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix();
                if (prefix.equals(brokerName))
                {
                    return true;
                }

                if (brokerName.startsWith(prefix))
                {
                    // Worked example with prefix GB and a start sequence of 2: GB2 and GB5 pass,
                    // GB1 fails the comparison, and GBX makes parseInt throw, which is caught and
                    // treated as invalid.
                    int num = Integer.parseInt(brokerName.substring(prefix.length()));
                    if (num >= JMSPropertiesMBeanC.getInstance().getAdditionalGlobalBrokerStartSequence())
                    {
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("SingleQueuePerServerMigrationC.validateGlobalBroker.ERROR : " + "Error during validating broker name", e);
        }
        // Reached only when the name is rejected, so every invalid name, including null, is logged
        // as a warning.
        log.warn("SingleQueuePerServerMigrationC.validateGlobalBroker.WARN : " + "Not a valid global broker name=" + brokerName);
        return validBrokerName;
    }

    /**
     * Handles the command line options for this data migration class:
     * -test, -user, -password, -view, -domainName and -version61.
     */
    @Override
    public void setOptions(String[] args)
    {
        super.setOptions(args);
        for (int i = 0; i < args.length; i++)
        {
            // -test and -version61 are flags, and each of the other options consumes the following
            // argument through i++ so that argument is not read again as an option.
            if (args[i].equalsIgnoreCase("-test"))
            {
                testMode = true;
            }
            else if (args[i].equalsIgnoreCase("-user"))
            {
                i++;
                user = args[i];
            }
            else if (args[i].equalsIgnoreCase("-password"))
            {
                i++;
                password = args[i];
            }
            else if (args[i].equalsIgnoreCase("-view"))
            {
                i++;
                view = args[i];
            }
            else if (args[i].equalsIgnoreCase("-domainName"))
            {
                i++;
                domainName = args[i];
            }
            else if (args[i].equalsIgnoreCase("-version61"))
            {
                version61 = true;
            }

        }
    }

    /**
     * Returns the broker whose short name equals the argument. The caller passes the global broker
     * prefix, so this finds the broker named exactly that, and returns null if there is none or
     * the read fails.
     */
    private JMSBroker getGlobalBroker(String name)
    {
        try
        {
            Expression expr = new ExpressionBuilder().get("shortName").equal(name);
            return (JMSBroker) PersistenceFactory.newSession().readObject(JMSBrokerC.class, expr);

        }
        catch (Exception e)
        {
            log.error("GlobalBrokerSplitMigrationC.getAllGlobalBrokers.ERROR : " + "Error while retrieving all global brokers.", e);
        }
        return null;
    }

    /**
     * The three conditions are combined with and, so an entry matches only for this exact JNDI
     * name, virtual server and broker. Null means no such entry or a read error.
     */
    private JNDIEntry getJNDIEntry(String jndiName, VirtualServer vs, JMSBroker broker)
    {
        try
        {
            Expression expr = new ExpressionBuilder().get("jndiName").equal(jndiName);
            Expression exprVs = new ExpressionBuilder().get("virtualServer").equal(vs);
            Expression exprBroker = new ExpressionBuilder().get("jmsBroker").equal(broker);
            return ((JNDIEntry) PersistenceFactory.newSession().readObject(JNDIEntryC.class, expr.and(exprVs).and(exprBroker)));

        }
        catch (Exception e)
        {
            log.error("SingleQueuePerServerMigrationC.getAllGlobalBrokers.ERROR : " + "Error while retrieving JNDIEntry.", e);
        }
        return null;
    }

    /**
     * The two parts are joined with no separator, so database user ABC and server FXI1 give
     * ABCTOIS.TRADES.FXI1.
     */
    public String getDefaultSingleQueueJMSName(VirtualServer server)
    {
        String dbUserName = PersistenceFactory.getPersistenceMBean().getDatabaseUserName();

        return dbUserName + "TOIS.TRADES." + server.getShortName();
    }

    /**
     * For each virtual server, creates a queue JNDI entry TOIS.TRADES.<VirtualServerShortName>
     * (suffixed with .<broker.shortName> for brokers other than the global broker) if it does
     * not exist yet. The JMS name is taken from the global broker's entry for the server, or
     * defaults to 'dbUserName'TOIS.TRADES.<VirtualServerShortName>.
     *
     * @return the JMS names of the queues to be created on the broker
     */
    private Collection<String> createSingleQueuePerServerJNDIEntries(JMSBroker broker, Collection<VirtualServer> servers, Namespace namespace)
    {
        if (log.isDebugEnabled())
        {
            log.debug("SingleQueuePerServerMigrationC.migrateMQSeriesMonitorEntry.DEBUG - begin ");
        }
        Collection<String> queueNames = new ArrayList<String>();
        try
        {
            // Reloads the global broker list into the field on each call; this method does not use
            // that list afterwards.
            brokers = getAllGlobalBrokers();
            if (testMode)
            {
                System.out
                        .println("$$$$$$$$$$$$$$ Running under test mode. This will not create JNDIEntries in DB. This will not create queues.");

            }

            // The broker named exactly as the prefix supplies the JMS names, so each broker's
            // queue for a given server uses the JMS name found on the global broker's entry for
            // that server.
            JMSBroker globalBroker = getGlobalBroker(JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix());

            for (VirtualServer server : servers)
            {
                String globalBrokerSingleTradeQueueJNDIName = "TOIS.TRADES." + server.getShortName();
                String globalBrokerSingleTradeQueueJMSName = null;

                // Data migration will assume global broker to have single queue per server
                // defined
                if (globalBroker != null)
                {
                    JNDIEntry globalBrokerSingleTradeQueue = getJNDIEntry(globalBrokerSingleTradeQueueJNDIName, server, globalBroker);
                    if (globalBrokerSingleTradeQueue != null)
                    {
                        globalBrokerSingleTradeQueueJMSName = globalBrokerSingleTradeQueue.getJmsName();
                    }
                    else
                    {
                        // Global Broker always expected to follow naming convention
                        globalBrokerSingleTradeQueueJMSName = getDefaultSingleQueueJMSName(server);
                    }
                }
                else
                {
                    globalBrokerSingleTradeQueueJMSName = getDefaultSingleQueueJMSName(server);
                }

                String jndiName = null;
                if (JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix().equals(broker.getShortName()))
                {
                    jndiName = globalBrokerSingleTradeQueueJNDIName;
                }
                else
                {
                    // For server FXI1 and broker GB3 this gives TOIS.TRADES.FXI1.GB3, while the
                    // broker named exactly as the prefix keeps TOIS.TRADES.FXI1.
                    jndiName = globalBrokerSingleTradeQueueJNDIName + '.' + broker.getShortName();
                }
                JNDIEntry globalBrokerSingleQueuePerServerEntry = getJNDIEntry(jndiName, server, broker);
                // An existing entry is not created again, and in test mode nothing is registered.
                // In both cases the JMS name is still added to queueNames, so the queue step
                // receives the same list.
                if (globalBrokerSingleQueuePerServerEntry == null && !testMode)
                {
                    boolean isJNDIEntryCreated = createJNDIEntry(jndiName, globalBrokerSingleTradeQueueJMSName, broker, server, namespace,
                            getTransaction());
                    if (!isJNDIEntryCreated)
                    {
                        // If registration fails, this server's queue name is left out of the list,
                        // so no queue is requested for it.
                        continue;
                    }

                    log.warn("SingleQueuePerServerMigrationC.createSingleQueuePerServerJNDIEntries.INFO : " + "JNDIEntry : " + jndiName
                            + " created for broker : " + broker.getShortName());
                }
                queueNames.add(globalBrokerSingleTradeQueueJMSName);
            }
        }
        catch (Exception e)
        {
            // An exception stops the loop, but the names gathered so far are still returned and
            // used by load for queue creation or the script.
            log.error("Exception occured : ", e);
        }

        if (log.isDebugEnabled())
        {
            log.debug("SingleQueuePerServerMigrationC.migrateMQSeriesMonitorEntry.DEBUG - end");
        }
        return queueNames;
    }

    /**
     * Registers a new entry in the given unit of work and sets its fields on the clone that
     * registerObject returns, which is the copy the unit of work tracks for commit. Returns false
     * if any step throws.
     */
    public boolean createJNDIEntry(String jndiName, String jmsName, JMSBroker broker, VirtualServer vs, Namespace namespace, UnitOfWork uow)
    {
        try
        {
            JNDIEntryC jndiEntry = new JNDIEntryC();
            jndiEntry = (JNDIEntryC) uow.registerObject(jndiEntry);
            jndiEntry.setJmsBroker(broker);
            jndiEntry.setJndiName(jndiName);
            jndiEntry.setJmsName(jmsName);
            jndiEntry.setQueueEntry(true);
            jndiEntry.setScope("LOCAL");
            jndiEntry.setServerGroup(vs.getServerGroup());
            jndiEntry.setTimeToLive(0);
            jndiEntry.setPriority(4);
            jndiEntry.setDeliveryMode(2);
            jndiEntry.setDiscardable(false);
            jndiEntry.setVirtualServer(vs);
            jndiEntry.setNamespace(namespace);
            return true;
        }
        catch (Exception e)
        {
            log.error("SingleQueuePerServerMigrationC.createJNDIEntry : Error creating JNDIEntry ", e);
            return false;
        }

    }

    /**
     * Creates the given queues on the Sonic broker reachable at the given host URL.
     *
     * @param queues List of queue names to be created.
     * @param hostNameUrl broker URL without the protocol name
     */
    private boolean createSonicQueues(Collection<String> queues, String hostNameUrl)
    {
        // Any exception is printed and turned into false, which load then uses as this broker's
        // transaction result.
        try
        {
            CreateSonicQueuesC createSonicQueues = new CreateSonicQueuesC();
            createSonicQueues.testMode = testMode;
            createSonicQueues.createQueues(hostNameUrl, user, password, view, domainName, queues);
            return true;
        }
        catch (Exception e)
        {
            System.out.println("Unable to create Queues. Exception : " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does the same work as createSonicQueues, but passes the broker object in place of the host
     * URL, user, password, view and domain options.
     */
    private boolean createSonicQueuesFromBroker(Collection<String> queues, JMSBroker broker)
    {
        try
        {
            CreateSonicQueuesC createSonicQueues = new CreateSonicQueuesC();
            createSonicQueues.testMode = testMode;
            createSonicQueues.createQueues(broker, queues);
            return true;
        }
        catch (Exception e)
        {
            System.out.println("Unable to create Queues. Exception : " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Download Sonic queue creation script into a file.
     *
     * @param coll Collection of queues to be downloaded.
     * @param brokerName Used to name the file.
     */
    private void downloadQueueDetailsToFile(Collection<String> coll, String brokerName, String hostNameUrl)
    {
        try
        {
            // The file is named after the broker, for example SonicQueuesGB3.txt, is created
            // relative to the working directory, and replaces any existing file of that name.
            Writer out = new BufferedWriter(new FileWriter("SonicQueues" + brokerName + ".txt"));
            // The script starts with one connect line holding host, user, password, domain and
            // view separated by spaces, then has one set queue line for each queue name, and ends
            // with bye.
            out.write(new StringBuilder(20).append("connect broker ").append(hostNameUrl).append(' ').append(user).append(' ').append(password).append(
                    ' ').append(domainName).append(' ').append(view).append('\n').toString());
            for (String queueName : coll)
            {
                out.write(new StringBuilder(50).append("set queue ").append(queueName).append(' ').append(" local shared 1200,1400,1000").toString());
                out.write("\n");
            }
            out.write("bye");
            out.write("\n");
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any write failure is passed on to the caller, which rolls back the broker's
            // transaction and reports the load as failed.
            throw new RuntimeException("Unable to write queue script for broker " + brokerName, e);
        }
    }
}
