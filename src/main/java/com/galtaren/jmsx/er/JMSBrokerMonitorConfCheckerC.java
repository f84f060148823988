/*
 * Command-line loader that checks whether each virtual server of the OrderAdaptor, BrokerAdaptor,
 * FXIServer or FXIProxyServer type has a LOCAL monitor JNDI entry for every physical SonicBroker,
 * and creates the missing ones when run with -create. main hands the arguments to setOptions,
 * which sets the mode, and then calls run; load wraps the check in a transaction. The check groups
 * brokers by identical brokerURL, marks the groups that a server's existing monitor entries point
 * into, and reports or creates entries for the remaining groups.
 */
package com.galtaren.jmsx.er;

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
import java.util.Map;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * JMSBrokerMonitorConfCheckerC checks if monitor JNDIEntries exist for every physical SonicMQ broker
 * and virtual server. With the <code>-create</code> option the missing entries are created.
 */
public class JMSBrokerMonitorConfCheckerC extends FileLoaderC implements DataLoader {

    /**
     * Defaults to reporting only; setOptions clears it when -create appears at any argument
     * position, ignoring case.
     */
    public boolean testMode = true;

    /**
     * Main.
     */
    public static void main(String[] args) {
        JMSBrokerMonitorConfCheckerC loader = new JMSBrokerMonitorConfCheckerC();

        // IllegalStateException is rethrown to the caller; any other exception is only logged.
        try {
            loader.setOptions(args);
            loader.run();
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            loader.logError("JMSBrokerMonitorConfCheckerC.main.ERROR : Error encountered during MonitorEntry checks.", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.system.io.DataLoader#load(java.lang.String)
     */
    public boolean load(String aFileName) {
    	boolean passed = true;
    	
        // Exceptions from the check are printed, and the transaction is ended with passed either
        // way.
        startTransaction();
        
        try {
            checkMonitorEntries();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        endTransaction(passed);
        
        return passed;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.system.io.FileLoaderC#setOptions(java.lang.String[])
     */
    public void setOptions(String[] args) {
        super.setOptions(args);
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-create")) {
                testMode = false;
            }
        }
    }

    /**
     * Check that each virtual server has a LOCAL monitor JNDIEntry for every physical SonicMQ broker
     */
    private void checkMonitorEntries() {

        if (log.isDebugEnabled()) log.debug("JMSBrokerMonitorConfCheckerC.checkMonitorEntries.DEBUG - begin ");

        ExpressionBuilder ebBrokers = new ExpressionBuilder();
        // Only brokers whose virtual server type short name is SonicBroker are read.
        Expression expBrokers = ebBrokers.get("virtualServerType").get("shortName").equal("SonicBroker");
        Collection<JMSBrokerC> brokers = getTransaction().readAllObjects(JMSBrokerC.class, expBrokers);
        
        ArrayList<String> usedJMSbrokers = new ArrayList<String>();

        if (brokers.size() == 0) {
            log.error("$$$$$$$$$$$$$$$$$$$$$ Unable to get list of SonicMQ Brokers from DB.");
        } else {
        	Map<String, JMSBrokerC> brokerCache = new HashMap<String, JMSBrokerC>();
        	/** Map <broker name , Collection <JMSBrokerC> with the same brokerURL> */
        	Map<String, Collection<JMSBrokerC>> physicalSonicBrokersMap = new HashMap<String, Collection<JMSBrokerC>>();
        	String brokerName;
            // Each group of brokers sharing a brokerURL is stored once, under the first broker of
            // that group met in iteration; for example, A and B on url1 with C on url2 give keys A
            // and C.
            for (JMSBrokerC broker: brokers) {
            	brokerName = broker.getShortName();
            	brokerCache.put(brokerName, broker);
            	// A broker with no brokerURL gets an empty list, which never contains it, so each
            	// such broker becomes a key of its own.
            	Collection<JMSBrokerC> brokersList = getSimilarBrokerList(broker, brokers);
            	if(physicalSonicBrokersMap.size() == 0) {
            		physicalSonicBrokersMap.put(brokerName, brokersList);
            		continue;
            	}
            	// Ends true only when no stored group contains this broker; finding a containing
            	// group resets it to false and stops the scan.
            	boolean isMultiplePhysicalServers = false; 
            	for (Collection<JMSBrokerC> similarBrokers :  physicalSonicBrokersMap.values()) {
            		if (similarBrokers.contains(broker)) {
            			isMultiplePhysicalServers=false;
            			break;
            		} else {
            			isMultiplePhysicalServers = true;        			
            		}
            	}
            	if (isMultiplePhysicalServers) {
            		physicalSonicBrokersMap.put(brokerName, brokersList);
            	}
            }
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression exp = eb.get("virtualServerType").get("shortName").in(new String[]{"OrderAdaptor", "BrokerAdaptor", "FXIServer", "FXIProxyServer"});
            Collection<VirtualServer> servers = getTransaction().readAllObjects(VirtualServer.class, exp);
            
            // The MAIN namespace is read once and assigned to every created entry.
            Expression mainNameSpaceExpr = eb.get("shortName").equal("MAIN");
            NamespaceC namespace = (NamespaceC)getTransaction().readObject( com.galtaren.persistence.NamespaceC.class, mainNameSpaceExpr);
            
            try {
				// The database user name prefixes each created JMS name.
				String dbUserName = PersistenceFactory.getPersistenceMBean().getDatabaseUserName();
				
            	for (VirtualServer server : servers) {
            		System.out.println("Checking Monitor configuration for VirtualServer : " + server.getShortName());
            		// Existing entries count only when they have a monitorEntry value, LOCAL scope
            		// and this virtual server.
            		Expression jndiEntryExpr = eb.get("monitorEntry").notNull();
            		Expression jndiEntryScopeExpr = eb.get("scope").equal("LOCAL");
            		Expression jndiEntryVirtualServer = eb.get("virtualServer").equal(server);
            		
            		Map<String, Boolean> monitorEntriesPerBroker = new HashMap<String, Boolean>();
            		
            		Collection<JNDIEntryC> jndiEntries = getTransaction().readAllObjects(JNDIEntryC.class, jndiEntryExpr.and(jndiEntryScopeExpr).and(jndiEntryVirtualServer));
            		for (JNDIEntryC jndiEntry : jndiEntries) {
            			// An entry marks every physical group that includes its broker, so one
            			// entry on any broker sharing the URL covers the whole group.
            			for (Map.Entry<String, Collection<JMSBrokerC>> entry : physicalSonicBrokersMap.entrySet()) {
            				if(entry.getValue().contains(jndiEntry.getJmsBroker())) {
            					monitorEntriesPerBroker.put(entry.getKey(), Boolean.TRUE);
            				}
            			}
            		}
            		
            		String jmsName, jndiName;
            		
            		JNDIEntryC jndiEntry;
            		for (String str : physicalSonicBrokersMap.keySet()) {
            			if(monitorEntriesPerBroker.get(str) == null) {
            				System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$ MonitorEntry defination doesn't exists for broker : " + str);
            				// Example: group key B1, server OA1 and database user usr give JNDI
            				// name B1.MONITOR.OA1 and JMS name usrB1.MONITOR.OA1.
            				jmsName = dbUserName + str + ".MONITOR." + server.getShortName();
            				jndiName = str + ".MONITOR." + server.getShortName();
            				if (!testMode) {
            					System.out.println("Creating JNDIEntry name : " + jndiName + " with jmsName : " + jmsName + " under Broker : " + str);
            					jndiEntry = new JNDIEntryC();
            					jndiEntry.setJndiName(jndiName);
            					// The setters below act on the object returned by registerObject,
            					// not the one created above.
            					jndiEntry = (JNDIEntryC)getTransaction().registerObject(jndiEntry);
            					jndiEntry.setJmsBroker(brokerCache.get(str));
            					jndiEntry.setJmsName(jmsName);
            					jndiEntry.setQueueEntry(false);
            					jndiEntry.setScope("LOCAL");
            					jndiEntry.setServerGroup(server.getServerGroup());
            					jndiEntry.setTimeToLive(0);
            					jndiEntry.setPriority(4);
            					jndiEntry.setDeliveryMode(1);
            					jndiEntry.setDiscardable(false);
            					jndiEntry.setVirtualServer(server);
            					jndiEntry.setNamespace(namespace);
            					// The key plus MONITOR, e.g. B1MONITOR; a non-null value with
            					// LOCAL scope and this server makes the entry count on a later
            					// check.
            					jndiEntry.setMonitorEntry(str + "MONITOR");
            				}
            			}
            		}
            	}
            	
            } catch (Exception e) {
				log.error("Exception occured : ", e);
			}
        }
        if(log.isDebugEnabled()) log.debug("JMSBrokerMonitorConfCheckerC.checkMonitorEntries.DEBUG - end");        
        return;
    }

	/**
	 * Returns every broker in the list whose brokerURL bean property equals baseBroker's,
	 * including baseBroker when it is in the list; a null brokerURL yields an empty list.
	 */
	public Collection<JMSBrokerC> getSimilarBrokerList(JMSBrokerC baseBroker, Collection<JMSBrokerC> allBrokerslist) {
		ArrayList<JMSBrokerC> brokerList = new ArrayList<JMSBrokerC>();
		String sonicBrokerURLStr = baseBroker.getBeanProperty("brokerURL");
		for (JMSBrokerC jmsBroker : allBrokerslist) {
			if (sonicBrokerURLStr != null && sonicBrokerURLStr.equals(jmsBroker.getBeanProperty("brokerURL"))) {
				brokerList.add(jmsBroker);
			}
		}
		return brokerList;
	}

}
