/*
 * Splits provider groups off the main global JMS broker onto additional global brokers and then
 * aligns trade queue entries with their group's rate broker. load runs two passes in order. The
 * first reads group, broker name and URL rows from a CSV file, clones the main broker as a
 * template for each new broker, and re-points the group's message, rate and trade JNDI entries to
 * it. For every OrderAdaptor, BrokerAdaptor and FXIServer virtual server it then adds any missing
 * audit and trade queue entries. The second pass re-points each server's TOIS.TRADES.GRPn entry to
 * the broker that carries TOIS.RATES.GRPn. All lookups read through a fresh PersistenceFactory
 * session, while writes go through the inherited UnitOfWork between startTransaction and
 * endTransaction.
 */
package com.galtaren.dbms.migration.integral5_5_8_4_5_5;

import com.galtaren.jmsx.JMSBroker;
import com.galtaren.jmsx.JMSPropertiesMBeanC;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.io.CSVLoaderC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;

public class GlobalBrokerSplitMigrationC extends FileLoaderC implements DataLoader {

	/**
	 * JNDI name prefixes with a group name or server short name appended, so "TOIS.RATES." plus
	 * "GRP7" gives "TOIS.RATES.GRP7".
	 */
	private static final String MESSAGES_TOPIC_PREFIX  = "TOIS.MESSAGES.";
	private static final String RATES_TOPIC_PREFIX     = "TOIS.RATES.";
	private static final String TRADES_QUEUE_PREFIX    = "TOIS.TRADES.";

	/**
	 * Static cache of the MAIN namespace shared by every instance; getMainNamespace fills it on
	 * first use and reads again while it is still null.
	 */
	private static Namespace mainNamespace     = null;

    /**
     * The main global broker's audit queue uses this name as is; each additional broker's audit
     * queue gets "." plus the broker short name appended.
     */
    public static final String TRADE_AUDIT_MESSAGE_JNDI_NAME = "QUEUE.ISENTITYSERVICEMDB";

	
	/**
	 * An IllegalStateException is rethrown and escapes main; any other exception is only logged,
	 * so the process does not fail on it.
	 */
	public static void main(String[] args) {
		GlobalBrokerSplitMigrationC loader = new GlobalBrokerSplitMigrationC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			loader.logError(
				"GlobalBrokerSplitMigrationC.main.ERROR : Error encountered during GlobalBroker split migration."
				, e);
		}
	}
	
	@Override
	public boolean load(String aFileName) {
		boolean passed = true;
		passed &= migrateGrpJNDIEntries(aFileName);
		passed &= migrateTradeJNDIEntries();
		return passed;
	}


	/**
	 * Reads group/broker rows from the given file and moves each valid group to its additional global broker
	 */
	private boolean migrateGrpJNDIEntries(String aFileName) {
		CSVLoaderC loader = new CSVLoaderC();
		try {
			//GlobalBroker is being used as a template for creating aditional GlobalBrokers. 
			//It should exists in DB before running this migration.
			JMSBroker globalBroker = getGlobalBroker(JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix());
			if (globalBroker==null) {
				log.error("GlobalBrokerSplitMigrationC.migrateGrpJNDIEntries.ERROR : Migration skipped. GlobalBroker defination not found in DB.");
				return false;
			}
			// Each row is a map keyed by column header; GroupName, BrokerName and BrokerUrl are
			// read from it, and a missing column gives null.
			List propSheet = (List)loader.getPropertySheet(aFileName);
			for (int i=0;i<propSheet.size();i++) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> tbl = (HashMap<String, String>)propSheet.get(i);
				String grpName   = tbl.get("GroupName");
				String brokerName = tbl.get("BrokerName");	
				String tcpUrl = tbl.get("BrokerUrl");			
				log.warn("GlobalBrokerSplitMigrationC.migrateGrpJNDIEntries.INFO : Migration for broker:"+brokerName+", grpName:"+grpName+ "brokerUrl : "+tcpUrl);
				// A row is skipped unless its broker name passes validateGlobalBroker and the
				// group's entries currently share exactly one broker, so a group that has already
				// been split is not moved again.
				if (!validateGlobalBroker(brokerName)) {
					log.error("GlobalBrokerSplitMigrationC.migrateGrpJNDIEntries.ERROR : Migration skipped for broker:"+brokerName+", grpName:"+grpName+" .It's not a valid Global Broker. ");
					continue;
				}
				if (!validateProviderGroup(grpName)) {
					log.error("GlobalBrokerSplitMigrationC.migrateGrpJNDIEntries.ERROR : Migration skipped for broker:"+brokerName+", grpName:"+grpName+" . Group specified already has mutliple Global brokers.");
					continue;
				}
				// The broker is found or created in its own committed transaction before any entry
				// points to it. A rerun with the same broker name reuses the existing row rather
				// than cloning the template again.
				startTransaction();
				JMSBroker additionalGlobalBroker = getGlobalBroker(brokerName);
				if (additionalGlobalBroker==null)
					additionalGlobalBroker = copyJMSBroker(globalBroker, brokerName,tcpUrl, getTransaction());
				endTransaction(true);
				// Each server gets three separate transactions. updateJNDIEntries does not use vs,
				// so every pass re-points the same group entries; passes after the first set the
				// broker they already hold.
				for (VirtualServer vs : getAllVirtualServers()) {
					startTransaction();
					updateJNDIEntries(grpName,additionalGlobalBroker,getTransaction());
					endTransaction(true);

					// Is Entity Service Queues set up for the new Broker
					// create QUEUE.ISENTITYSERVICEMDB.[additionalGlobalBroker] as audit listeners
					startTransaction();
					addReliabilityTradeEntries(vs, getTransaction());
					endTransaction(true);

					// Create TOIS.TRADES.[VS-SHORTNAME] to target the global broker
					startTransaction();
					addTradeSingleQueueJNDIEntries(vs, getTransaction());
					endTransaction(true);
				}
			}

		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.migrateGrpJNDIEntries.ERROR : Error in running migration. ",e);
		}
		// Reached after errors as well, so per-row failures do not change the result.
		return true;
	}
	

	/**
	 * Runs in one transaction for GRP1 to GRP300. Example: TOIS.RATES.GRP12 is on broker X and
	 * server S has TOIS.TRADES.GRP12 on broker Y; S's trade entry is registered and set to X.
	 * Entries already on X are left alone.
	 */
	private boolean migrateTradeJNDIEntries() {
		
		try {
			startTransaction();
			// Servers and brokers are read-only in this unit of work, so only the registered JNDI
			// entries are tracked for changes.
			getTransaction().addReadOnlyClass(VirtualServerC.class);
			getTransaction().addReadOnlyClass(JMSBrokerC.class);
			Collection<VirtualServer> servers = getAllVirtualServers();
			// Only groups named GRP1 through GRP300 are checked; other group names are not
			// touched.
			int groupCount = 300;
			for (int i=1;i<=groupCount; i++) {
				Collection<JNDIEntry> rateJNDIEntries = getJNDIEntries(RATES_TOPIC_PREFIX+"GRP"+i);
				// Null (lookup failure), zero entries and more than one entry are all skipped. The
				// log text mentions multiple brokers, but it covers the zero case too.
				if (rateJNDIEntries==null || rateJNDIEntries.size()!=1) {
					log.warn("GlobalBrokerSplitMigrationC.migrateTradeJNDIEntries.INFO : Skipping group with multiple global brokers. Group=GRP"+i+",rateJNDIEntries="+rateJNDIEntries);
					continue;
				} else {
					JNDIEntry rateJNDI = rateJNDIEntries.iterator().next();
					if (!validateGlobalBroker(rateJNDI.getJmsBroker().getShortName())) {
						log.warn(new StringBuilder(200).append("GlobalBrokerSplitMigrationC.migrateTradeJNDIEntries.INFO : Invalid global broker=").append(rateJNDI)
							.append(",name=").append(rateJNDI.getJmsBroker().getShortName()).append(",Group=GRP").append(i).toString());
						continue;
					} else {
						for (VirtualServer vs : servers) {
							JNDIEntry tradeJNDIEntry = getJNDIEntry(TRADES_QUEUE_PREFIX+"GRP"+i,vs);
							if (tradeJNDIEntry == null)
								continue;
							if (rateJNDI.getJmsBroker().getShortName().equals(tradeJNDIEntry.getJmsBroker().getShortName())) {
								continue;
							} else {
								log.warn(new StringBuilder(300).append("GlobalBrokerSplitMigrationC.migrateTradeJNDIEntries.INFO : Change TOIS.TRADES JNDIEntry globalBroker to=").
										append(rateJNDI.getJmsBroker().getShortName()).append(",from=").
										append(tradeJNDIEntry.getJmsBroker().getShortName()).
										append(" for server=").append(vs.getShortName()).append(" for GRP").append(i).toString());
								
								// registerObject returns the unit of work's working copy. The
								// broker change is made on that copy and is written when
								// endTransaction(true) commits.
								JNDIEntry registeredTradeJNDIEntry = (JNDIEntry)getTransaction().registerObject(tradeJNDIEntry);
								registeredTradeJNDIEntry.setJmsBroker(rateJNDI.getJmsBroker());
							}
						}
					}
				}
			}
			// One commit for all groups; an exception before this line skips it.
			endTransaction(true);
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.migrateTradeJNDIEntries.ERROR : Exception while migrating TradeJNDIEntries",e);
		}
		return true;
	}


	/**
	 * Exact match on shortName. Returns null when no row matches or when the read fails.
	 */
	private JMSBroker getGlobalBroker(String name) {
		try {
			Expression expr = new ExpressionBuilder().get("shortName").equal(name);
			return (JMSBroker)PersistenceFactory.newSession().readObject(JMSBrokerC.class, expr);
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.getAllGlobalBrokers.ERROR : Error while retrieving all global brokers.",e);
			return null;
		}
	}

	
	// Using the prefix-sequence format, as global brokers will follow this format
	private Collection<JMSBroker> getAllGlobalBrokers() {
		try {
			// LIKE prefix% also matches names that validateGlobalBroker rejects, so results are
			// filtered. With prefix P and start sequence 2, P, P2 and P10 are kept, while P1 and
			// Pa are dropped.
			Expression expr = new ExpressionBuilder().get("shortName").like(JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix()+"%");
			Collection<JMSBroker> globalBrokers = new ArrayList<JMSBroker>();
			Collection<JMSBroker> allGlobalBrokers = PersistenceFactory.newSession().readAllObjects(JMSBrokerC.class, expr);
			if (allGlobalBrokers==null)
				return null;
			for (JMSBroker broker : allGlobalBrokers) {
				if (validateGlobalBroker(broker.getShortName()))
					globalBrokers.add(broker);
			}
			return globalBrokers;
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.getAllGlobalBrokers.ERROR : Error while retrieving all global brokers.",e);
			return null;
		}
	}

	
	/**
	 * Matches name, server and broker together, so each broker's entry of the same name is found
	 * separately.
	 */
	private JNDIEntry getJNDIEntry(String jndiName,VirtualServer vs, JMSBroker broker) {
		try {
			Expression expr = new ExpressionBuilder().get("jndiName").equal(jndiName);
			Expression exprVs = new ExpressionBuilder().get("virtualServer").equal(vs);
			Expression exprBroker = new ExpressionBuilder().get("jmsBroker").equal(broker);
			return (JNDIEntry)PersistenceFactory.newSession().readObject(JNDIEntryC.class, expr.and(exprVs).and(exprBroker));
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.getAllGlobalBrokers.ERROR : Error while retrieving JNDIEntry.",e);
			return null;
		}
	}


	/**
	 * Matches on name and server only. readObject returns a single object even when entries on
	 * several brokers match.
	 */
	private JNDIEntry getJNDIEntry(String jndiName,VirtualServer vs) {
		try {
			Expression expr = new ExpressionBuilder().get("jndiName").equal(jndiName);
			Expression exprVs = new ExpressionBuilder().get("virtualServer").equal(vs);
			return (JNDIEntry)PersistenceFactory.newSession().readObject(JNDIEntryC.class, expr.and(exprVs));
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.getAllGlobalBrokers.ERROR : Error while retrieving JNDIEntry.",e);
			return null;
		}
	}


	/**
	 * Returns every entry with this name across all servers and brokers. Null means the read
	 * failed, as distinct from an empty result.
	 */
	private Collection<JNDIEntry> getJNDIEntries(String jndiName) {
		try {
			Expression expr = new ExpressionBuilder().get("jndiName").equal(jndiName);
			return PersistenceFactory.newSession().readAllObjects(JNDIEntryC.class, expr);
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.getAllGlobalBrokers.ERROR : Error while retrieving JNDIEntry.",e);
			return null;
		}
	}


	@SuppressWarnings("unchecked")
	public Collection<VirtualServer> getAllVirtualServers(){
		try {
			ExpressionBuilder eb=new ExpressionBuilder();
			Expression exp=eb.get("virtualServerType").get("shortName").equal("OrderAdaptor");
			Expression exp1=eb.get("virtualServerType").get("shortName").equal("BrokerAdaptor");
			Expression exp2=eb.get("virtualServerType").get("shortName").equal("FXIServer");            
			Collection<VirtualServer> servers=(Collection<VirtualServer>)PersistenceFactory.newSession().readAllObjects(VirtualServerC.class,exp.or(exp1).or(exp2));
			if(servers.size()==0)
				log.error("GlobalBrokerSplitMigrationC.getAllVirtualServers.ERROR : Unable to get VirtualServers of type OrderAdaptor,BrokerAdaptor,FXIServer");
			return servers;
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.getAllVirtualServers.ERROR : Unable to get VirtualServers of type OrderAdaptor,BrokerAdaptor,FXIServer");
		}
		return new ArrayList<VirtualServer>();
	}


	/**
	 * Lazy cache in the static field. A failed or empty read returns null and leaves the cache
	 * empty for the next call.
	 */
	private Namespace getMainNamespace() {
		try {
			if (mainNamespace==null) {
				Expression expr = new ExpressionBuilder().get("shortName").equal("MAIN");
				mainNamespace = (Namespace)PersistenceFactory.newSession().readObject(NamespaceC.class, expr);
			}
			return mainNamespace;
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.getMainNamespace.ERROR : Error while retrieving MAIN namespace.",e);
			return null;
		}
	}
	
	
	/**
	 * Collects the distinct brokers behind the group's messages, rates and trades entries. Returns
	 * true only when exactly one broker is found, so a group with no entries also fails.
	 */
	private boolean validateProviderGroup(String grpName) {
		try {
			Set<JMSBroker> brokers = new HashSet<JMSBroker>();
			Collection<JNDIEntry> msgJNDIEntries = getJNDIEntries(MESSAGES_TOPIC_PREFIX+grpName);
			if (msgJNDIEntries!=null)
				for (JNDIEntry jndi : msgJNDIEntries)
					brokers.add(jndi.getJmsBroker());
			Collection<JNDIEntry> ratesJNDIEntries = getJNDIEntries(RATES_TOPIC_PREFIX+grpName);
			if (ratesJNDIEntries!=null)
				for (JNDIEntry jndi : ratesJNDIEntries)
					brokers.add(jndi.getJmsBroker());
			Collection<JNDIEntry> tradeJNDIEntries = getJNDIEntries(TRADES_QUEUE_PREFIX+grpName);
			if (tradeJNDIEntries!=null)
				for (JNDIEntry jndi : tradeJNDIEntries)
					brokers.add(jndi.getJmsBroker());
			if (brokers.size()==1)
				return true;
			else
				log.warn("GlobalBrokerSplitMigrationC.validateGroup.WARN : Multiple brokers found with the provider group. group="+grpName+",brokers="+brokers);
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.validateGroup.ERROR : Error while validating the group="+grpName, e);
		}
		return false;
	}

	
	/**
	 * True for the bare prefix or for the prefix followed by an integer at least the configured
	 * start sequence. A null name, a non-numeric suffix or a failed property read ends as false.
	 */
	private boolean validateGlobalBroker(String brokerName) {
		boolean validBrokerName = false;
		try {
			if (brokerName!=null){
				String prefix = JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix();
				if (prefix.equals(brokerName))
					return true;
				if (brokerName.startsWith(prefix)) {
					// Example: prefix P and start sequence 2, so "P3" parses to 3, which is at
					// least 2, and passes. "P1" fails the range check, and "Pab" throws
					// NumberFormatException, which is caught.
					int num = Integer.parseInt(brokerName.substring(prefix.length()));
					if (num>=JMSPropertiesMBeanC.getInstance().getAdditionalGlobalBrokerStartSequence())
						return true;
				}
			}
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.validateGlobalBroker.ERROR : Error during validating broker name",e);
		}
		log.warn("GlobalBrokerSplitMigrationC.validateGlobalBroker.WARN : Not a valid global broker name="+brokerName);
		return validBrokerName;
	}

	
	/**
	 * The broker is registered so the entries reference the unit of work's copy. The entries go
	 * into a HashSet to drop duplicates between the three lookups. existingBroker ends up holding
	 * the former broker of the last entry visited, and it is used only in the log line.
	 */
	private void updateJNDIEntries(String grpName, JMSBroker broker, UnitOfWork uow) {
		try {
			JMSBroker registeredBroker = (JMSBroker)uow.registerObject(broker);
			JMSBroker existingBroker = null;
			Collection<JNDIEntry> jndiEntries = new HashSet<JNDIEntry>(100);
			Collection<JNDIEntry> msgJNDIEntries = getJNDIEntries(MESSAGES_TOPIC_PREFIX+grpName);
			if (msgJNDIEntries!=null)
				jndiEntries.addAll(msgJNDIEntries);
			Collection<JNDIEntry> ratesJNDIEntries = getJNDIEntries(RATES_TOPIC_PREFIX+grpName);
			if (ratesJNDIEntries!=null)
				jndiEntries.addAll(ratesJNDIEntries);
			Collection<JNDIEntry> tradeJNDIEntries = getJNDIEntries(TRADES_QUEUE_PREFIX+grpName);
			if (tradeJNDIEntries!=null)
				jndiEntries.addAll(tradeJNDIEntries);
			for (JNDIEntry jndi : jndiEntries) {
				JNDIEntry regJNDIEntry = (JNDIEntry)uow.registerObject(jndi);
				existingBroker = regJNDIEntry.getJmsBroker();
				regJNDIEntry.setJmsBroker(registeredBroker);
			}
			log.warn("GlobalBrokerSplitMigrationC.updateJNDIEntries.INFO : Updated global broker from group="+grpName+" from "+existingBroker.getShortName()+" to "+broker.getShortName());
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.updateJNDIEntries.ERROR : Error updating the JNDI entries for group="+grpName+",broker="+broker, e);
		}
	}


	/**
	 * Clones the template through EntityFactory and registers the clone. It then clears machine
	 * name and server status and sets the new name, URL and active status 'A'. Returns null when
	 * any step throws.
	 */
	private JMSBroker copyJMSBroker(JMSBroker server,String shortName, String tcpUrl,UnitOfWork uow) {

		try {
			log.warn("GlobalBrokerSplitMigrationC.copyJMSBroker.INFO : Creating new global broker with shortname="+shortName);
			JMSBrokerC jmsBrokerClone = (JMSBrokerC)EntityFactory.newEntity(uow, (JMSBrokerC)server, false, false);
			jmsBrokerClone = (JMSBrokerC)uow.registerObject(jmsBrokerClone);
			jmsBrokerClone.setMachineName("");
			jmsBrokerClone.setServerStatus("");
			jmsBrokerClone.setShortName(shortName);
			jmsBrokerClone.setBeanProperty("brokerURL", tcpUrl);	
			// direct topic connection to broker
			if (server.getTopicConnectionFactory_jndiName()!=null && server.getTopicConnectionFactory_jndiName().length()>0)
				jmsBrokerClone.setTopicConnectionFactory_jndiName(shortName+"TopicServer");
			// direct queue connection to broker
			if (server.getQueueConnectionFactory_jndiName()!=null && server.getQueueConnectionFactory_jndiName().length()>0)
				jmsBrokerClone.setQueueConnectionFactory_jndiName(shortName+"QueueServer");
			jmsBrokerClone.setStatus('A');
			jmsBrokerClone.update();
			return jmsBrokerClone;
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.copyJMSBroker.ERROR : Error in creating copy of JMSBroker="+shortName, e);
		}
		return null;
	}

	/* 
	 * Trade Audit Message JNDI is
	 *   QUEUE.ISENTITYSERVICEMDB
	 * Additional global brokers get
	 *   QUEUE.ISENTITYSERVICEMDB.[broker short name]
	 * using the JMS name of the main global broker's audit entry.
	 */
	public void addReliabilityTradeEntries(VirtualServer vs, UnitOfWork uow) {
		String globalBrokerAuditJMSName = null;
		// Read-only classes are reset for this unit of work so the brokers, servers and namespace
		// that new entries reference are not cloned or updated.
		uow.removeAllReadOnlyClasses();
		uow.addReadOnlyClass(JMSBrokerC.class);
		uow.addReadOnlyClass(VirtualServerC.class);
		uow.addReadOnlyClass(NamespaceC.class);
		try {
			Namespace namespace = getMainNamespace();
			JMSBroker globalBroker = getGlobalBroker(JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix());
			if (globalBroker==null) {
				// This name is used only in the log message, since the method returns without
				// adding entries.
				globalBrokerAuditJMSName = "IS.EntityService."+vs.getName();
				log.error("GlobalBrokerSplitMigrationC.addReliabilityTradeEntries.ERROR : Unable to get GlobalBroker. Will use all Reliable Audit Entries with jmsname : "+globalBrokerAuditJMSName+"" +
						" if they doon't exists in DB.");
				return;
			} else {
				JNDIEntry globalBrokerAuditEntry = getJNDIEntry(TRADE_AUDIT_MESSAGE_JNDI_NAME, vs, globalBroker);
				// When the main broker has no audit entry for this server, no entries are added.
				if(globalBrokerAuditEntry != null)
					globalBrokerAuditJMSName = globalBrokerAuditEntry.getJmsName();
				if (globalBrokerAuditJMSName == null) {
					log.error("GlobalBrokerSplitMigrationC.addReliabilityTradeEntries.ERROR : No audit JMS name found on GlobalBroker for server : "+vs.getName());
					return;
				}
			}
			// Every valid global broker, the main one included, gets an entry carrying the main
			// broker's audit JMS name. For example, broker P3 gets QUEUE.ISENTITYSERVICEMDB.P3.
			Collection<JMSBroker> allGlobalBrokers = getAllGlobalBrokers();
			for(JMSBroker broker : allGlobalBrokers){
				String jndiName;
				if (JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix().equals(broker.getShortName().trim()))
					jndiName = TRADE_AUDIT_MESSAGE_JNDI_NAME;
				else
					jndiName = TRADE_AUDIT_MESSAGE_JNDI_NAME+'.'+broker.getShortName();
				JNDIEntry globalBrokerAuditEntry = getJNDIEntry(jndiName, vs, broker);
				// An entry is created only when none exists for this name, server and broker, so
				// repeated runs add nothing twice. The createJNDIEntry result is not checked.
				if (globalBrokerAuditEntry==null) {
					createJNDIEntry(jndiName,globalBrokerAuditJMSName,broker, vs, namespace, uow);
				}
			}
		} catch (Exception e) {
			log.error("GlobalBrokerSplitMigrationC.addReliabilityTradeEntries.ERROR : Error adding trade audit message listeners.",e);
		}
	}

    /**
     * Registers a new queue entry with fixed scope, time to live, priority and delivery values,
     * plus the server's group. Nothing is written until the caller commits the unit of work. A
     * failure is logged and returns false.
     */
    public boolean createJNDIEntry( String jndiName,
				                    String jmsName,
				                    JMSBroker broker,
				                    VirtualServer vs,
				                    Namespace namespace,
				                    UnitOfWork uow) {
    	try {
            // create associated data elements
			JNDIEntryC jndiEntry = new JNDIEntryC();
			// Fields are set on the registered copy returned by registerObject, because that is
			// the object the unit of work tracks and inserts.
			jndiEntry = (JNDIEntryC)uow.registerObject(jndiEntry);
			jndiEntry.setJmsBroker(broker);
			jndiEntry.setJndiName(jndiName);
			jndiEntry.setJmsName(jmsName);
			jndiEntry.setQueueEntry(true);
			jndiEntry.setScope("LOCAL");
			jndiEntry.setServerGroup(vs.getServerGroup());
			jndiEntry.setTimeToLive(0);
			jndiEntry.setPriority(4);
			jndiEntry.setDeliveryMode(1);
			jndiEntry.setDiscardable(false);
			jndiEntry.setVirtualServer(vs);
			jndiEntry.setNamespace(namespace);
			return true;
        } catch (Exception ex) {
        	log.error("GlobalBrokerSplitMigrationC.createJNDIEntry : Error creating JNDIEntry ",ex);
        	return false;
        }
    }
	
	
	/**
	 * Creates the TOIS.TRADES.[vs short name] queue entry for each global broker where it is missing.
	 */
	public void addTradeSingleQueueJNDIEntries(VirtualServer vs, UnitOfWork uow) {
		uow.removeAllReadOnlyClasses();
        uow.addReadOnlyClass(JMSBrokerC.class);
        uow.addReadOnlyClass(VirtualServerC.class);
        uow.addReadOnlyClass(NamespaceC.class);
        try {
        	Namespace namespace = getMainNamespace();
        	Collection<JMSBroker> allGlobalBrokers = getAllGlobalBrokers();
        	for(JMSBroker broker : allGlobalBrokers){
        		String jndiName;
        		// With server short name OA1, the main broker's entry is TOIS.TRADES.OA1 and
        		// broker P3's entry is TOIS.TRADES.OA1.P3.
        		if (JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix().equals(broker.getShortName().trim()))
        			jndiName = TRADES_QUEUE_PREFIX+vs.getShortName();
        		else
        			jndiName = TRADES_QUEUE_PREFIX+vs.getShortName() +'.'+broker.getShortName();
        		JNDIEntry tradeSingleQueueJNDIEntry = getJNDIEntry(jndiName, vs, broker);
        		if (tradeSingleQueueJNDIEntry==null) {
        			// Every broker's entry gets the same JMS name: the database user name followed
        			// by TOIS.TRADES. and the server short name, so user U gives
        			// "UTOIS.TRADES.OA1".
        			String jmsName = PersistenceFactory.getPersistenceMBean().getDatabaseUserName()+TRADES_QUEUE_PREFIX+vs.getShortName();
        			createJNDIEntry(jndiName,jmsName,broker, vs, namespace, uow);
        		}
        	}
        } catch (Exception e) {
        	log.error("GlobalBrokerSplitMigrationC.addTradeSingleQueueJNDIEntries.ERROR : Error adding trade single queue message listeners.",e);
        }
	}

}
