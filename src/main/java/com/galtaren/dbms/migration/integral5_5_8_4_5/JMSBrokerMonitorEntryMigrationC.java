/*
 * Replaces the monitor-flagged JNDI entries of brokers whose virtual server type has short name
 * "MQSeriesBroker" with one new entry per such broker, its JMS name ending in an environment
 * suffix from the third command-line argument. main checks the argument count, stores the suffix
 * in the static env field, then calls setOptions and run. load wraps the migration between
 * startTransaction and endTransaction, passing it the migration's result flag. Within one
 * transaction the migration reads the type, the brokers, their entries, the "GLOBALVS" server and
 * the "MAIN" namespace, deletes the old entries, registers the new ones and calls commitAndResume.
 */
package com.galtaren.dbms.migration.integral5_5_8_4_5;

import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.system.server.VirtualServerTypeC;

import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * This class replaces the MQSeries MonitorEntries of the MQSeries brokers with new JNDIEntries,
 * one per broker. The environment name is taken from the third command line argument.
 */
public class JMSBrokerMonitorEntryMigrationC extends FileLoaderC implements DataLoader
{
	private JMSDBMBeanC	jmsMbean = (JMSDBMBeanC) JMSDBMBeanC.getInstance();
	/**
	 * Appended with no separator, so broker "B1" with the default "FXI" gives the JMS name
	 * "MQSERIES.MONITOR.B1FXI"; main overwrites it before run.
	 */
	public static String env ="FXI";

    public static void main(String[] args)
    {
		JMSBrokerMonitorEntryMigrationC loader = new JMSBrokerMonitorEntryMigrationC();
		// The environment is read from index 2, so fewer than three arguments print a hint and
		// exit with status 1 before any options are set.
		if (args.length < 3) {
			System.out.println("Please mention Environment (FXI / Acme / ... ) after standalone argument in your shell script.");
			System.exit(1);
		}
		else {
			env = args[2];
		}
		try
		{
		    loader.setOptions(args);
		    loader.run();
		}
		catch (IllegalStateException e)
        {
            // IllegalStateException propagates to the caller, while any other exception is only
            // logged and main returns normally.
            throw e;
        }
        catch (Exception e)
        {
            loader.logError("JMSBrokerMonitorEntryMigrationC.main.ERROR : Error encountered during MonitorEntry migration.",e);
        }
    }

	/* (non-Javadoc)
	 * @see com.galtaren.system.io.DataLoader#load(java.lang.String)
	 */
	@Override
	public boolean load(String aFileName) 
	{
		// Starting at true makes the &= yield exactly the migration's result, which endTransaction
		// receives.
		boolean passed = true;
		startTransaction();
		passed &= migrateMQSeriesMonitorEntry();
		endTransaction(passed);
		return passed;
	}
	
    /**
     * Removes the existing MQSeries monitor JNDIEntry(s) and creates new ones.
     */
	private boolean migrateMQSeriesMonitorEntry()
	{
		if (log.isDebugEnabled())
			log.debug("JMSBrokerMonitorEntryMigrationC.migrateMQSeriesMonitorEntry.DEBUG - begin");
		
        ExpressionBuilder eb = new ExpressionBuilder();
        Expression exp = eb.get("shortName").equal("MQSeriesBroker");
		VirtualServerTypeC mqSeriesServerType = (VirtualServerTypeC)getTransaction().readObject(VirtualServerTypeC.class,exp);
		boolean passed = false;
		// With no such type, passed stays false and nothing is read, deleted or created.
		if (mqSeriesServerType == null)
        {
            log.error("$$$$$$$$$$$$$$$$$$$$$ Unable to get MQSeriesBroker VirtualServerType. Exiting....");
        }
        else 
        {
        	try {
		        Expression brokerTypeExpr = eb.get("virtualServerType").equal(mqSeriesServerType);
		        Vector mqSeriesBrokers = getTransaction().readAllObjects(JMSBrokerC.class, brokerTypeExpr);
		
		        // This path expression selects entries whose broker has the same type as the
		        // brokers read above, so both queries cover the same brokers.
		        Expression brokerExpr = eb.get("jmsBroker").get("virtualServerType").equal(mqSeriesServerType);
		        Vector jndiEntries = getTransaction().readAllObjects(JNDIEntryC.class, brokerExpr);
		                
		        Expression globalVSExpr = eb.get("shortName").equal("GLOBALVS");
		        VirtualServerC globalServer = (VirtualServerC)getTransaction().readObject(VirtualServerC.class,globalVSExpr);
		
		        Expression mainNameSpaceExpr = eb.get("shortName").equal("MAIN");
		        NamespaceC namespace = (NamespaceC)getTransaction().readObject(NamespaceC.class,mainNameSpaceExpr);
		        
		        // Remove old Monitor Entries from the table
	        	for(int i=0; i < jndiEntries.size(); i++)
		        {
		                JNDIEntryC jndi = (JNDIEntryC)jndiEntries.elementAt(i);
		                String monitorEntry = jndi.getMonitorEntry();
		                // Only entries with a non-empty monitor entry are deleted; other entries
		                // of these brokers are kept.
		                if (monitorEntry != null && monitorEntry.length() > 0) {
		                	System.out.println("About to delete JNDIEntry : " + jndi.getJndiName() + " JMSName : " + jndi.getJmsName() + " Broker : " + jndi.getJmsBroker().getShortName() + " from DB.");
		                	getTransaction().deleteObject(jndi);
		                }
		        }
	        	
		        for(int i=0; i < mqSeriesBrokers.size(); i++)
		        {
		                JMSBrokerC jmsBroker = (JMSBrokerC)mqSeriesBrokers.elementAt(i);
		                JNDIEntryC jndiEntry = new JNDIEntryC();
		                // The setters below go to the object returned by registerObject, which the
		                // transaction tracks; the plain new instance is discarded.
		                jndiEntry = (JNDIEntryC)getTransaction().registerObject(jndiEntry);
		                jndiEntry.setJmsBroker(jmsBroker);
		                // The JNDI name omits env while the JMS name below includes it.
		                jndiEntry.setJndiName("MQSERIES.MONITOR." + jmsBroker.getShortName());
		                String jmsName = "MQSERIES.MONITOR." + jmsBroker.getShortName() + env;
		                jndiEntry.setJmsName(jmsName);
		                jndiEntry.setMonitorEntry("MQSeriesMonitor");
		                jndiEntry.setQueueEntry(true);
		                jndiEntry.setScope("GLOBAL");
		                jndiEntry.setServerGroup("GLOBAL");
		                jndiEntry.setTimeToLive(0);
		                jndiEntry.setPriority(4);
		                jndiEntry.setProperties("targetClient=0;");
		                jndiEntry.setDeliveryMode(1);
		                jndiEntry.setDiscardable(false);
		                jndiEntry.setVirtualServer(globalServer);
		                jndiEntry.setNamespace(namespace);
		                // No queue is created here; the required queue name is only printed for
		                // manual setup.
		                System.out.println("Please create Queue = " + jmsName + " under Broker : " + jmsBroker.getShortName());
		       }
	        	// Commits the deletions together with the new entries, so a failure while building
	        	// them leaves the removals uncommitted and load() rolls them back.
	        	getTransaction().commitAndResume();
	        	passed = true;
        	}
        	catch (Exception e)
        	{
        		// Any exception from the reads, deletes, setup or commit lands here, leaving
        		// passed false.
        		log.error("Exception occured : ",e);
        	}
        }
		
		if (log.isDebugEnabled())
			log.debug("JMSBrokerMonitorEntryMigrationC.migrateMQSeriesMonitorEntry.DEBUG - end");
		
		// Reports failure when the MQSeriesBroker type is missing or an exception was caught, so
		// load() rolls back on these paths.
		return passed;
	}
}
