/*
 * Loads JMS broker definitions and JNDI destination entries from an XML bean document into the
 * database, using the login and transaction helpers inherited from the base class. load() drives
 * the run. It caches virtual servers, broker types and brokers from the database in static maps
 * keyed by short name, and checks that the configured virtual server exists. It then writes each
 * broker in its own transaction, re-reads the caches, creates or updates one JNDI entry per queue
 * and topic element, and marks the virtual server as loaded. Migration mode reads a second XML
 * document and, like reload mode, may overwrite existing rows; otherwise existing brokers and
 * entries are left as they are.
 */
package com.galtaren.dbms.loader;

import com.galtaren.audit.AuditFactory;
import com.galtaren.jmsx.JMSXMLMBeanC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.io.CommandLineUtilityC;
import com.galtaren.system.property.audit.SystemPropertyAudit;
import com.galtaren.system.property.audit.SystemPropertyAuditC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.system.server.VirtualServerTypeC;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

public class JMSJNDIEntryXMLLoader extends CommandLineUtilityC {

	/**
	 * Both documents are obtained once, when the class is initialised; loadJMSBrokers and
	 * loadJNDIEntries choose between them with the migration flag.
	 */
	public static JMSXMLMBeanC mbean = JMSXMLMBeanC.getXMLMBeanInstance();
	public static JMSXMLMBeanC mbeanForMigration = JMSXMLMBeanC.getXMLMBeanInstance("com/galtaren/jmsx/JMSMBeanMigration");
	/**
	 * Static caches keyed by short name, each rebuilt from scratch by its preload method; because
	 * they are static, every instance in the JVM shares them.
	 */
	private static HashMap jmsBrokerEntries = null;
	private static HashMap brokerTypes = null;
	private static HashMap virtualServers = null;
	private static final String GLOBALSERVERGRP = "GLOBAL";
	private static final String SONICBROKERTYPE = "SonicBroker";
	private static final String MQSERIESBROKERTYPE = "MQSeriesBroker";
	private static final String SWIFTMQBROKERTYPE = "SwiftMQBroker";
	private static Log log = LogFactory.getLog(JMSJNDIEntryXMLLoader.class);
	private static ServerMBean serverMB = ConfigurationFactory.getServerMBean();
	/**
	 * Reload mode needs both server properties to parse as true (Boolean.parseBoolean,
	 * case-insensitive); either one missing or set to anything else turns it off. It is computed
	 * once per instance, at construction.
	 */
	private boolean isReloadJNDI = Boolean.parseBoolean(serverMB.getIsReloadJNDI()) && Boolean.parseBoolean(serverMB.getIsReloadJNDIConfirm());
	/**
	 * Set by checkVirtualServer to the cached entry for the configured server name, and replaced
	 * at the end of load() by the working copy that has the loaded flag set.
	 */
	private VirtualServerC defaultVS = null;
	/**
	 * Overwritten from the chosen document by loadJMSBrokers, which load() runs before
	 * loadJNDIEntries, so the document's value is in force for every destination.
	 */
	private boolean updateExistingLocalEntry = true;
	
	/**
	 * Equivalent to passing -migration on the command line; call it before load() so that both
	 * loading steps read the migration document.
	 */
	public void setHasMigration(boolean migration)
	{
		this.migration = migration;
	}
	private boolean migration = false;

	/**
	 * The order matters: brokers must be committed before destinations are processed, because each
	 * JNDI entry looks up its broker in the re-read broker cache. Returns false only when the
	 * configured virtual server cannot be found; in every other case it returns true, and errors
	 * inside broker or destination handling are logged, not reported.
	 */
	public boolean load() {
		boolean passed = true;
		if(isReloadJNDI || migration) log.setLevel(20000);
		log.info(" Loading XML file started..");
		login();
		startTransaction();
		preloadVirtualServers();
	
		// The transaction is closed with false before returning, so nothing read here is
		// committed.
		if(!checkVirtualServer()){
			endTransaction(false);
			return false;
		}
		preloadBrokerTypes();
		preloadBrokerEntities();
		// Commits the first transaction; loadJMSBrokers then opens and commits a separate
		// transaction for each broker element.
		endTransaction(passed);
		loadJMSBrokers();		
		startTransaction();
		// Reloading both caches after the broker commits makes the maps hold objects read in the
		// new transaction, including brokers created a moment ago.
		preloadBrokerEntities();	
		preloadVirtualServers();
		loadJNDIEntries();
		endTransaction(passed);
		
		startTransaction();
		// defaultVS was read in an earlier transaction, so it is registered in this one to get a
		// working copy whose flag change is committed.
		VirtualServerC vs1 = (VirtualServerC) getTransaction().registerObject(defaultVS);
		vs1.setJNDILoaded(true);
		endTransaction(passed);
		
		defaultVS = vs1;
		log.info(" End of Loading XML File..");
		return passed;

	}

	/**
	 * Command-line entry point: parses options (including -migration) and runs a single load. Any
	 * exception that escapes load() is logged, not rethrown.
	 */
	public static void main(String args[]) {
		JMSJNDIEntryXMLLoader loader = new JMSJNDIEntryXMLLoader();
		log.setLevel(20000);
		try {
			loader.setOptions(args);

			loader.load();
		} catch (Exception e) {
			log.error("Error loading JNDIEntries", e);
		}
	}
	/**
	 * The base class handles the shared options first; this loop only adds the -migration switch,
	 * matched case-insensitively and at any position in the arguments.
	 */
	protected void setOptions(String args[])
	{
		super.setOptions(args);
		for(int i=0;i<args.length;i++){
			if(args[i].equalsIgnoreCase("-migration")){
				migration = true;
			}
		}
		
	}

	/**
	 * Keeps only the three broker server types named by the constants; handleBroker later
	 * registers one of them as a broker's type. Any other server type in the database is ignored.
	 */
	private void preloadBrokerTypes() {
		brokerTypes = new HashMap();
		Vector serverTypes = getTransaction().readAllObjects(VirtualServerTypeC.class);
		for (int i = 0; i < serverTypes.size(); i++) {
			VirtualServerTypeC serverType = (VirtualServerTypeC) serverTypes.elementAt(i);
			if(serverType.getShortName().equals(SONICBROKERTYPE) || serverType.getShortName().equals(MQSERIESBROKERTYPE)
					 || serverType.getShortName().equals(SWIFTMQBROKERTYPE)	){
							
			brokerTypes.put(serverType.getShortName(),serverType);
			log.info("Preloaded brokerType = "+serverType.getShortName());
			}
		}
		
	}

	/**
	 * Maps every virtual server by short name. If two servers share a short name, the one read
	 * later replaces the earlier one in the map.
	 */
	private void preloadVirtualServers() {
		virtualServers = new HashMap();
		Vector servers = getTransaction().readAllObjects(VirtualServerC.class);
		for (int i = 0; i < servers.size(); i++) {
			VirtualServerC server = (VirtualServerC) servers.elementAt(i);
			virtualServers.put(server.getShortName(),server);
			log.info("Preloaded VirtualServer = "+server.getShortName());
		}
	
	}

	/**
	 * Fails quietly when no name is configured, and with an error banner in the log when the name
	 * is not in the cache. On success it stores the cached server in defaultVS for load() to
	 * update later.
	 */
	private boolean checkVirtualServer() {
		String vServer = serverMB.getVirtualServerName();
		if(vServer==null || vServer.equals("")){
			return false;
		}
		if(virtualServers.get(vServer)!=null){
			defaultVS = (VirtualServerC)virtualServers.get(vServer);
			return true;
		}
		else{
			log.error("ERROR - START $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
			log.error("Either virtual server name '"+vServer+"' written in IdcServerMBean.properties is not valid OR there is no virtual server by this name in Database");
			log.error("Login using Config WEB APP and create a virtual server by this name-> "+vServer+". Then run this migration again");
			log.error("Also make sure that this server belongs to proper virtual server group in IdcServerMBean.properties and in Database");
			log.error("ERROR - END $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		
			return false;
		}
		
	}

	/**
	 * The map holds the objects read by the current transaction; handleBroker adds newly created
	 * brokers to it under their id attribute.
	 */
	private void preloadBrokerEntities() {
		jmsBrokerEntries = new HashMap();
		Vector jmsBrokerobjs = getTransaction().readAllObjects(JMSBrokerC.class);
		for (int i = 0; i < jmsBrokerobjs.size(); i++) {
			JMSBrokerC jmsBroker = (JMSBrokerC) jmsBrokerobjs.elementAt(i);			
			jmsBrokerEntries.put(jmsBroker.getShortName(), jmsBroker);
			log.info("PreLoaded Broker = "+jmsBroker+" From DB.");
		}
	
	}

	/**
	 * All queues are processed before any topic. Each destination is handled on its own, so one
	 * failure is logged and the rest still load.
	 */
	protected void loadJNDIEntries() {
		JMSXMLMBeanC mBeanToUse = migration?mbeanForMigration:mbean; 
		Elements queueDestinations = mBeanToUse.getDocument().getElements(new XPath("/IdcJMSMBean/DestinationList/Queue"));
		while (queueDestinations.hasMoreElements()) {
			Element desitination = queueDestinations.next();
			handleTopicOrQueueDestination(desitination, true);
		}
		Elements topicDestinations = mBeanToUse.getDocument().getElements(new XPath("/IdcJMSMBean/DestinationList/Topic"));
		while (topicDestinations.hasMoreElements()) {
			Element desitination = topicDestinations.next();
			handleTopicOrQueueDestination(desitination, false);
		}

	}

	/**
	 * Does nothing unless reload mode is on. Each entry read for the given server is registered
	 * and then deleted in the current transaction. If one entry fails, the error is logged and the
	 * loop moves on to the next; a failure in the query itself is logged as a whole.
	 */
	public void deleteJNDIEntries(VirtualServer vServer) {
		if (isReloadJNDI) {
			try {
				ExpressionBuilder builder = new ExpressionBuilder();
				// get the local JNDI Entries
				Expression expr = builder.get("virtualServer").equal(vServer);
				Vector<JNDIEntryC> coll = getTransaction().readAllObjects(JNDIEntryC.class, expr);
				for (JNDIEntryC jndiEntry : coll) {
					try {
						jndiEntry = (JNDIEntryC) getTransaction().registerObject(jndiEntry);
						getTransaction().deleteObject(jndiEntry);
						log.info("Deleting LOCAL JNDIEntry : " + jndiEntry.toString('|') + " from server "
								+ vServer.getShortName());
					} catch (Exception e) {
						log.error("Error in deleting LOCAL JNDIEntry : " + jndiEntry.toString('|')
								+ " . Reason Exception : ", e);
					}
				}
			} catch (Exception e) {
				log.error("Error in deleting JNDIEntries. Reason Exception : ", e);
			}

		}
	}
	/**
	 * Runs in a fresh persistence session rather than the loader's transaction and returns every
	 * virtual server whose type short name is in the migration document's type list. A missing
	 * list or an empty result logs a fatal banner, starts a thread that exits the JVM with -1, and
	 * throws so that the caller stops too.
	 */
	private  Vector getVirtualServersForVirtualServerType() throws Exception
	{
		Session sess = PersistenceFactory.newSession();
		//	Get the virtual servers of the configured types
		ReadAllQuery raq = new ReadAllQuery(VirtualServerC.class);
		ExpressionBuilder eb = new ExpressionBuilder();
	
		String [] vsType =mbeanForMigration.getVirtualServerType();
		if(vsType == null)
		{
			log.fatal("\n\n\n\n***************************************************************************\n");
			log.fatal("Virtual server type not specified in JMSMBean.XML - I do not know which server's migration is this.");
			log.fatal("Please add virtual server with following syntax <VirtualServerType>TESTTYPE</VirtualServerType> under IdcJMSMBean tag ");
			log.fatal("Also ensure that VirtualServerType has proper value as specified in your servers hostname_local.properties file");
			new Thread() { public void run() { System.exit(-1); } }.start();
			throw new Exception("Virtual Server Type not specified");
		}
		
		
		// in() matches a server whose type short name equals any one of the listed names.
		Expression exp = eb.get("virtualServerType").get("shortName").in(vsType);
		raq.setSelectionCriteria( exp);
		
		Vector vect =(Vector) sess.executeQuery(raq);
		if(vect.size()== 0){
			 log.fatal("\n\n\n\n***************************************************************************\n");
			 log.fatal("Virtual Server Type -*"+vsType+"*- not found in DB. Please check your spelling in your JMSMBeanMigration's <VirtualServerType> tag. (case sensitive) and try again");
			 new Thread() { public void run() { System.exit(-1); } }.start();
			 throw new Exception("Virtual Server Type not found");
		}
		return vect;
	}
	/**
	 * @param destination
	 * @param isQueue
	 */
	private void handleTopicOrQueueDestination(Element destination, boolean isQueue) {

		Element scope = destination.getElement("Scope");
		String scopeVal = null;
		if (scope != null) {
			scopeVal = scope.getString();
		}
		if (isQueue) {
			if (scopeVal != null && scopeVal.equals("LOCAL") == false) {
				handleJNDIDestination(destination, isQueue,"GLOBALVS");
			} else {
				if (migration) {
					callHandleJNDIForLOCALDestinations(destination, isQueue);
				} else {
					handleJNDIDestination(destination, isQueue, serverMB.getVirtualServerName());
				}
		}
			} else {
			if (scopeVal != null && scopeVal.equals("LOCAL")) {
				if (migration) {
					callHandleJNDIForLOCALDestinations(destination, isQueue);
				} else {
					handleJNDIDestination(destination, isQueue, serverMB.getVirtualServerName());
				}
			} else {
				handleJNDIDestination(destination, isQueue, "GLOBALVS");
			}

		}		
	}
	/**
	 * @param destination
	 * @param isQueue
	 */
	private void callHandleJNDIForLOCALDestinations(Element destination, boolean isQueue) 
	{
			try
			{
				Iterator iter = virtualServers.keySet().iterator();
				while(iter.hasNext()){
					String vsName =(String)iter.next();
					if(vsName.equals(serverMB.getVirtualServerName())){
						handleJNDIDestination(destination, isQueue,vsName);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
					getTransaction().release();
			}	
		
	}
	/**
	 * Creates or updates the JNDI entry described by the destination element
	 * for the given virtual server.
	 */
	private void handleJNDIDestination(Element destination, boolean isQueueEntry,String serverName) 
	{
		try{
				// Broker and JMSName are read before the null check on the JNDI name; if either
				// element is missing, the exception goes to the catch below and the destination is
				// skipped.
				String brokerId = destination.getElement("Broker").getString();
			String jndiName = destination.getString("JNDIName");
			String jmsName = destination.getElement("JMSName").getString();
				log.debug("handleJNDIDestination- JNDI NAME -> " + jndiName);
				if (jndiName == null) {
					return;
				}
				//get the scope 
				Element scope = destination.getElement("Scope");
				String scopeVal = null;
				if (scope != null) {
					scopeVal = scope.getString();
				}

				// The empty string stands for "no Scope element", so the equals checks below can
				// test the string without a null check.
				String scopeStr1 = scope != null ? scope.getString() : "";
				JNDIEntryC jndiEntry = getJNDIEntry(jndiName, scopeVal, isQueueEntry,serverName);
				
				boolean updateJNDI = false;				
				// Reaching the else branch outside reload and migration means no entry was found,
				// so in that case a new one is always created.
				if (jndiEntry != null && ( isReloadJNDI == false && migration == false )) {
					// don't allow it to update 
					if(!jndiEntry.getJmsName().equals( jmsName))
						{
							// ERROR OUT..
							log.fatal( "\n\n%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%\n\njndiEntry name : '"+jndiEntry.getJndiName()+"' from server '"+
								serverMB.getVirtualServerName() +"' with scope "+scopeVal+" is trying to update the database with new value '"+jmsName+
								"'\nThis jndi entry already exists in DB with value '"+jndiEntry.getJmsName()+"'. Please update the values manually in DB"+
								"\nJNDI DETAILS - " + jndiEntry.toString('~')+ "\n\n%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%\n\n");
						}
				} else {
					// updating a JNDI Entry cannot be done if it's  Global / Group 
					//  Queues can be updated if no scope is given
					//  Entries can be updated *if* scope is LOCAL and updating existing entries is allowed
					boolean newJNDIEntry = false;
					if(jndiEntry == null){
						newJNDIEntry = true;
						updateJNDI = true;
					}
					// "LOCAL" is compared case-sensitively here, so a scope written as "local"
					// does not qualify for overwriting an existing entry.
					if( (isQueueEntry && "".equals(scopeStr1) ) /*if queueEntry, and *if* scope wasn't specified.. */|| ("LOCAL".equals(scopeStr1) && updateExistingLocalEntry)) /* or if scope is specifically set as LOCAL and existing LOCAL entries may be updated */
						{
							updateJNDI = true;
						}
					// updateJNDI can only be false here when an entry exists, so jndiEntry is
					// non-null in the message below.
					if(updateJNDI == false && (migration == true || isReloadJNDI == true))
						{
							//ERROR OUT
							log.warn( "\n\n% -:RELOAD INFO:- %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%\n\njndiEntry name : '"+jndiEntry.getJndiName()+"' from server '"+
							serverMB.getVirtualServerName() +"' with scope '"+scopeStr1+"' is trying to update the database with new value '"+jmsName+
							"'\nThis jndi entry already exists in DB with value '"+jndiEntry.getJmsName()+"'. Reload will not modify GLOBAL/GROUP properties. Please update the values manually in DB"+
							"\nJNDI DETAILS - " + jndiEntry.toString('~')+ "\n\n%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%\n\n");
							if(updateExistingLocalEntry == false)
							{
								log.warn("Reason to skip : MBean specified with IsUpdateExisting flag to false.");
							}
							return; // cannot update an existing entry	
						}
				if(newJNDIEntry){
					jndiEntry = new JNDIEntryC();
					jndiEntry.setJndiName(jndiName);
					jndiEntry.setQueueEntry(isQueueEntry);
					log.info("Adding new jndiEntry name : "+jndiName);
				}
				// The JMS name is set before registration; from registration onward every
				// attribute is set on the working copy that registerObject returns.
				jndiEntry.setJmsName(jmsName);
				// Yields null when the Broker id was not among the brokers re-read after
				// loadJMSBrokers committed.
				JMSBrokerC jmsBroker = (JMSBrokerC) jmsBrokerEntries.get(brokerId);
				jndiEntry = (JNDIEntryC) getTransaction().registerObject(jndiEntry);
				jndiEntry.setJmsBroker(jmsBroker);
				// handle the rest
				// timetolive
				Element timeToLive = destination.getElement("timeToLive");
				if (timeToLive != null) {
					jndiEntry.setTimeToLive(timeToLive.getInt());

				}
				Element discardable = destination.getElement("discardable");
				// A missing element and a false value both clear the flag, so a reloaded entry
				// does not keep an earlier true value.
				if (discardable != null && discardable.getBoolean()) {
					jndiEntry.setDiscardable(true);
				} else {
					jndiEntry.setDiscardable(false);
				}

				Element monitor = destination.getElement("Monitor");
				if (monitor != null) {
					jndiEntry.setMonitorEntry(monitor.getString());
				}

				Element beanProperties = destination.getElement("beanProperties");
				if (beanProperties != null) {
					Elements beanPropertiesElements = beanProperties.getElements();
					while (beanPropertiesElements.hasMoreElements()) {
						Element beanPropElement = beanPropertiesElements.next();
						jndiEntry.addProperty(beanPropElement.getName(), beanPropElement.getString());
					}
				}
				// When the document gives no delivery mode, queues default to 2. Topics default to
				// 1 if a non-blank Monitor value has already been set on the entry, otherwise to
				// 104.
				Element delMode = destination.getElement("deliveryMode");
				if (delMode != null) {
					jndiEntry.setDeliveryMode(delMode.getInt());

				} else {
					if (isQueueEntry) {
						jndiEntry.setDeliveryMode(2);
					} else {
								if (jndiEntry.getMonitorEntry() != null && jndiEntry.getMonitorEntry().trim().length() > 0) {
									jndiEntry.setDeliveryMode(1);
								} else {
									jndiEntry.setDeliveryMode(104);
								}
					}
				}

				Element priority = destination.getElement("priority");
				if (priority != null) {
					jndiEntry.setPriority(priority.getInt());
				} else {
							// A missing priority element falls back to 4.
							jndiEntry.setPriority(4);
						}

						// Scope is matched case-insensitively here, unlike in the routing method.
						// LOCAL and GROUP take the configured server group name, while any other
						// value takes the fixed GLOBAL group. In every case the virtual server is
						// looked up by serverName, which may be "GLOBALVS".
						if (scope != null) {
					String scopeStr = scope.getString();
					if ("LOCAL".equalsIgnoreCase(scopeStr)) {
						jndiEntry.setVirtualServer((VirtualServerC)virtualServers.get(serverName));
								jndiEntry.setScope("LOCAL");
						jndiEntry.setServerGroup(serverMB.getVirtualServerGroupName());
					} else if ("GROUP".equalsIgnoreCase(scopeStr)) {
							jndiEntry.setVirtualServer((VirtualServerC)virtualServers.get(serverName));
								jndiEntry.setScope("GROUP");
						jndiEntry.setServerGroup(serverMB.getVirtualServerGroupName());
					} else {
							jndiEntry.setVirtualServer((VirtualServerC)virtualServers.get(serverName));
								jndiEntry.setScope("GLOBAL");
						jndiEntry.setServerGroup(GLOBALSERVERGRP);
					}
				} else {
					// With no scope, queues are stored as LOCAL to the server and topics as
					// GLOBAL, the same defaults getJNDIEntry uses when it searches.
					if (isQueueEntry) {
							jndiEntry.setVirtualServer((VirtualServerC)virtualServers.get(serverName));
								jndiEntry.setScope("LOCAL");
						jndiEntry.setServerGroup(serverMB.getVirtualServerGroupName());
					} else {// assign it to global
							jndiEntry.setVirtualServer((VirtualServerC)virtualServers.get(serverName));
								jndiEntry.setScope("GLOBAL");
						jndiEntry.setServerGroup(GLOBALSERVERGRP);
					}
					
				}
				log.info("JNDIEntry Details : "+jndiEntry.toString('~'));
				// Records the change in the same transaction. The audit reads the entry's virtual
				// server and broker short names, so if either is null the exception is caught
				// below.
				auditJNDIEntry(jndiEntry,"LoaderUpdated");				
			}
		} catch (Exception e) {
				log.error("Error in loading JNDIEntries.", e);
		}
		
	}

	/**
	 * Brokers come from the migration document or the normal one. Each element is handled and
	 * committed in its own transaction, so a failed broker does not roll back the others;
	 * handleBroker logs its own errors, and the transaction is ended with true either way.
	 */
	protected void loadJMSBrokers() {
		JMSXMLMBeanC mBeanToUse = migration?mbeanForMigration:mbean;
		Elements brokers = mBeanToUse.getBrokerListElements();
		updateExistingLocalEntry = mBeanToUse.isUpdateExisting();
		while (brokers.hasMoreElements()) {
			Element broker = brokers.next();
			startTransaction();
			handleBroker(broker);
			endTransaction(true);
		}


	}

	/**
	 * @param broker
	 */
	private void handleBroker(Element broker)
	{
		String brokerId = broker.getAttribute("id");		
		try {
			JMSBrokerC jmsBroker = (JMSBrokerC)jmsBrokerEntries.get(brokerId);
			if(jmsBroker != null && ( isReloadJNDI == false && migration == false))
				{
					log.fatal("\n\n%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%\n\nbroker with id '"+brokerId+"' is trying to update the database. "+
									"I do not know how to update a broker. I can only create new ones. \n\n Please update the changed properties manually."+
									" Skipping the update operation for broker '"+brokerId+"'. \n\n%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%\n\n");
					return; // skip the update operation
				}
			
			if(jmsBroker == null){
				//create a new broker
				jmsBroker = new JMSBrokerC();
				jmsBroker.setShortName(brokerId);
				// Caching the new, not yet registered object lets a later element with the same id
				// in this run find it and take the reload path.
				jmsBrokerEntries.put(brokerId, jmsBroker);
				log.info("Adding new broker :"+brokerId);
			}
			Element scope = broker.getElement("Scope");
			if (scope != null) {
				String scopeStr = scope.getString();
				if ("LOCAL".equalsIgnoreCase(scopeStr)) {
					log.warn("LOCAL scope is not valid scope for Broker entries. Loading as GLOBAL scope.");
					jmsBroker.setServerGroup(GLOBALSERVERGRP);
				} else if ("GROUP".equalsIgnoreCase(scopeStr)) {
					jmsBroker.setServerGroup(serverMB.getVirtualServerGroupName());
				} else {
					jmsBroker.setServerGroup(GLOBALSERVERGRP);
				}
			} else {
				jmsBroker.setServerGroup(GLOBALSERVERGRP);
			}
			// Every setter after this line acts on the registered working copy, not on the object
			// held in jmsBrokerEntries.
			jmsBroker = (JMSBrokerC) getTransaction().registerObject(jmsBroker);
			// now lets set all the properties elements.
			Element beanProperties = broker.getElement("beanProperties");
			if (beanProperties != null) {
					Element loadBalancing = beanProperties.getElement("loadBalancing");
					Element persistentDelivery = beanProperties.getElement("persistentDelivery");
					Element selectorAtBroker = beanProperties.getElement("selectorAtBroker");

					Element monitorInterval = beanProperties.getElement("monitorInterval");
					Element brokerURL = beanProperties .getElement("brokerURL");
					Element brokerDomain = beanProperties.getElement("brokerDomain");
					Element brokerViewName = beanProperties .getElement("brokerViewName");
					Element brokerAdminUserName = beanProperties .getElement("brokerAdminUserName");
					Element brokerAdminUserPassword = beanProperties .getElement("brokerAdminUserPassword");

					// MQSeries specific
					Element queueManagerEl = beanProperties.getElement("queueManager");
					Element brokerQueueManagerEl = beanProperties .getElement("brokerQueueManager");
					Element hostnameEl = beanProperties.getElement("hostName");
					Element portEl = beanProperties.getElement("port");

					if (portEl != null) {
						jmsBroker.setBeanProperty(portEl.getName(), portEl.getString());
					}
				if (queueManagerEl != null) {
					jmsBroker.setBeanProperty(queueManagerEl.getName(),queueManagerEl.getString());
					// brokerTypes was read in an earlier transaction, so the type object is
					// registered in the current one before it is linked to the broker.
					jmsBroker.setVirtualServerType((VirtualServerTypeC) getTransaction().registerObject(brokerTypes.get(MQSERIESBROKERTYPE)));
				}
				if (brokerQueueManagerEl != null) {
					jmsBroker.setBeanProperty(brokerQueueManagerEl.getName(),brokerQueueManagerEl.getString());
				}
				if (hostnameEl != null) {
					jmsBroker.setBeanProperty(hostnameEl.getName(),hostnameEl.getString());
				}

				if (loadBalancing != null) {
					jmsBroker.setBeanProperty(loadBalancing.getName(),loadBalancing.getString());
				}
				if (persistentDelivery != null) {
					jmsBroker.setBeanProperty(persistentDelivery.getName(),persistentDelivery.getString());
				}

				if (selectorAtBroker != null) {
					jmsBroker.setBeanProperty(selectorAtBroker.getName(),selectorAtBroker.getString());
				}
				if (monitorInterval != null) {
					jmsBroker.setBeanProperty(monitorInterval.getName(),monitorInterval.getString());
				}
				if (brokerURL != null) {
					jmsBroker.setBeanProperty(brokerURL.getName(), brokerURL.getString());
					jmsBroker.setVirtualServerType((VirtualServerTypeC) getTransaction().registerObject(brokerTypes.get(SONICBROKERTYPE)));
				}
				if (brokerDomain != null) {
					jmsBroker.setBeanProperty(brokerDomain.getName(),brokerDomain.getString());
				}
				if (brokerViewName != null) {
					jmsBroker.setBeanProperty(brokerViewName.getName(),brokerViewName.getString());
				}
				if (brokerAdminUserName != null) {
					jmsBroker.setBeanProperty(brokerAdminUserName.getName(),brokerAdminUserName.getString());
				}
				if (brokerAdminUserPassword != null) {
					jmsBroker.setBeanProperty(brokerAdminUserPassword.getName(),brokerAdminUserPassword.getString());
				}
			} else{
				jmsBroker.setVirtualServerType((VirtualServerTypeC) getTransaction().registerObject(brokerTypes.get(SWIFTMQBROKERTYPE)));
				
			}
			Element tElement = broker.getElement(new XPath("TopicConnectionFactory/className"));
			if (tElement != null) {
				String tcfClass = tElement.getString();
					jmsBroker.setTopicConnectionFactory_className(tcfClass);
				Element tcfBeanProperties = broker .getElement(new XPath("TopicConnectionFactory/beanProperties"));
				if (tcfBeanProperties != null) {
					Elements tcfBeanPropertiesElements = tcfBeanProperties .getElements();
					while (tcfBeanPropertiesElements.hasMoreElements()) {
						Element tcfBeanPropElement = tcfBeanPropertiesElements .next();
							jmsBroker.setTopicConnectionFactoryProperty(tcfBeanPropElement.getName(), tcfBeanPropElement.getString());
					}
				}
				Element relEl = broker .getElement(new XPath("TopicConnectionFactory/reliable"));
				if (relEl != null && relEl.getBoolean() == true) {
					jmsBroker.setTopicConnectionFactory_reliable(true);
				} else {
					jmsBroker.setTopicConnectionFactory_reliable(false);
				}
				Element initEl = broker.getElement(new XPath(
						"TopicConnectionFactory/init"));
				if (initEl != null) {
					Elements initEls = initEl.getElements();
					while (initEls.hasMoreElements()) {
						Element ele = initEls.next();
							// Each init child is stored under its element name plus "~" plus its
							// type attribute. For example, <url type="String">x</url> is stored as
							// key "url~String" with value "x".
							jmsBroker.setTopicConnectionFactory_initProperty(ele.getName() + "~" + ele.getAttribute("type"), ele.getString());
					}
				}
					// A factory that has a className must also have a JNDIName; if it is missing,
					// getString on null throws, and the catch below ends handling of this broker.
					jmsBroker.setTopicConnectionFactory_jndiName(broker.getElement(new XPath("TopicConnectionFactory/JNDIName")).getString());
					Element tpConnFactoryUserName = broker.getElement(new XPath("TopicConnectionFactory/UserName"));
					Element tpConnFactoryPassword = broker.getElement(new XPath("TopicConnectionFactory/Password"));
					if (tpConnFactoryUserName != null)
						jmsBroker.setTopicConnectionFactory_userName(tpConnFactoryUserName.getString());
					if (tpConnFactoryPassword != null)
						jmsBroker.setTopicConnectionFactory_password(tpConnFactoryPassword.getString());
			} // end of Topic handling
			log.info(" Created broker topic factories");
			Element qElement = broker.getElement(new XPath(
					"QueueConnectionFactory/className"));
			if (qElement != null) {
				String qcfClass = qElement.getString();
					jmsBroker.setQueueConnectionFactory_className(qcfClass);

				Element qcfBeanProperties = broker .getElement(new XPath("QueueConnectionFactory/beanProperties"));
				if (qcfBeanProperties != null) {
					Elements qcfBeanPropertiesElements = qcfBeanProperties .getElements();
					while (qcfBeanPropertiesElements.hasMoreElements()) {
						Element qcfBeanPropElement = qcfBeanPropertiesElements .next();
							jmsBroker.setQueueConnectionFactoryProperty(qcfBeanPropElement.getName(), qcfBeanPropElement.getString());
					}
				}

				Element relEl = broker .getElement(new XPath("QueueConnectionFactory/reliable"));
				if (relEl != null && relEl.getBoolean() == true) {
					jmsBroker.setQueueConnectionFactory_reliable(true);
				} else {
					jmsBroker.setQueueConnectionFactory_reliable(false);
				}
				Element initEl = broker.getElement(new XPath("QueueConnectionFactory/init"));
				if (initEl != null) {
					Elements initEls = initEl.getElements();
					while (initEls.hasMoreElements()) {
						Element ele = initEls.next();
							jmsBroker.setQueueConnectionFactory_initProperty(ele.getName() + "~" + ele.getAttribute("type"),ele.getString());
					}
				}
					Element qConnFactoryUserName = broker.getElement(new XPath("QueueConnectionFactory/UserName"));
					Element qConnFactoryPassword = broker.getElement(new XPath("QueueConnectionFactory/Password"));
					if (qConnFactoryUserName != null)
						jmsBroker.setQueueConnectionFactory_userName(qConnFactoryUserName.getString());
					if (qConnFactoryPassword != null)
						jmsBroker.setQueueConnectionFactory_password(qConnFactoryPassword.getString());

					// As for the topic factory, a missing JNDIName here ends this broker's
					// handling through the catch below.
					jmsBroker.setQueueConnectionFactory_jndiName(broker.getElement(new XPath("QueueConnectionFactory/JNDIName")).getString());					
			} // end of queue handling
			log.info(" Created broker queue factories");
			Element cnEl = broker.getElement(new XPath("Topic/className"));
			if (cnEl != null) {
					jmsBroker.setTopic_className(cnEl.getString());

					Element initEl = broker.getElement(new XPath("Topic/init"));
				if (initEl != null) {
					Elements initEls = initEl.getElements();
					while (initEls.hasMoreElements()) {
						Element ele = initEls.next();
							// Unlike the factory init properties, Topic and Queue init keys are
							// plain element names, with no type suffix.
							jmsBroker.setTopicInitProperty(ele.getName(),ele.getString());
					}
				}
			}
			Element qcnEl = broker.getElement(new XPath("Queue/className"));
			if (qcnEl != null) {
					jmsBroker.setQueue_className(qcnEl.getString());
					Element initEl = broker.getElement(new XPath("Queue/init"));
				if (initEl != null) {
					Elements initEls = initEl.getElements();
					while (initEls.hasMoreElements()) {
						Element ele = initEls.next();
							jmsBroker.setQueueInitProperty(ele.getName(),ele.getString());
					}
				}
			}
			// The wildcard, separator and prefix are each set only when present, so values already
			// on an existing broker are kept when the element is absent.
			Element tpWildEl = broker.getElement(new XPath("TopicWildcard"));
			if (tpWildEl != null) {
					jmsBroker.setTopicWildcard(tpWildEl.getString());
			}
			Element tpSepEl = broker.getElement(new XPath("TopicSeparator"));
			if (tpSepEl != null) {
					jmsBroker.setTopicSeparator(tpSepEl.getString());
			}
			Element tpPrefEl = broker.getElement(new XPath("TopicPrefix"));
			if (tpPrefEl != null) {
					jmsBroker.setTopicPrefix(tpPrefEl.getString());
			}
		} catch (Exception e) {
			log.error("Error in Loading JMSBroker defination.",e);
		}
	}
	
	/**
	 * This method will return an jndiEntry.
	 * 
	 * @param jndiEntryName,
	 * scope
	 * @return JNDIEntry
	 */

	private  JNDIEntryC getJNDIEntry(String jndiEntryName, String scope,boolean isQueueEntry,String serverName) {
		ExpressionBuilder builder = new ExpressionBuilder();

		Expression expr = null;
		if (scope != null) {
			if ("LOCAL".equalsIgnoreCase(scope)) {
				Expression expr1 = builder.get("scope").equal("LOCAL");
				Expression expr2 = builder.get(
						"virtualServer").get("shortName").equal(serverName);
				expr = expr1.and(expr2);
			} else if ("GROUP".equalsIgnoreCase(scope)) {
				Expression expr1 = builder.get("scope").equal("GROUP");
				Expression expr2 = builder.get("serverGroup").equal(serverMB.getVirtualServerGroupName());
				expr = expr1.and(expr2);
			} else {
				expr = builder.get("scope").equal("GLOBAL");
			}
		} else {
			if (isQueueEntry) {
				Expression expr1 = builder.get("scope").equal("LOCAL");
				Expression expr2 = builder.get(
						"virtualServer").get("shortName").equal(serverName);
				expr = expr1.and(expr2);
			} else {
						expr = builder.get("scope").equal("GLOBAL");
				}
		}

		expr = expr.and(builder.get("jndiName").equal(jndiEntryName));

		return (JNDIEntryC) getTransaction().readObject(JNDIEntryC.class, expr);

	}
	
	/**
	 * Registers a new audit event in the current transaction. The entry must have a virtual server
	 * and a broker, because both short names are read. The final value is built as one string, for
	 * example "JNDIName->q1,JMSName->Q1,BrokerName->b1,Properties->{...}".
	 */
	private void auditJNDIEntry(JNDIEntryC jndiEntry, String typeOfChange)
	{
		// first lets create the audit events
		SystemPropertyAudit spa = AuditFactory.newSystemPropertyAuditEvent();
		spa = (SystemPropertyAuditC) getTransaction().registerObject(spa);
		spa.setJndiEntry(jndiEntry);
		spa.setType("JNDIEntry");
		spa.setTypeOfChange(typeOfChange);
		spa.setVirtualServer(jndiEntry.getVirtualServer());
		// The namespace is optional; without it the owner namespace is simply left unset.
		if(jndiEntry.getNamespace() != null)
		spa.setOwnerNamespace(jndiEntry.getNamespace().getShortName());
		spa.setOwnerStatus(String.valueOf(jndiEntry.getStatus()));
		spa.setPropOrJndiName(jndiEntry.getJndiName());
		spa.setScope(jndiEntry.getScope());
		spa.setServerName(jndiEntry.getVirtualServer().getShortName());
		spa.setFinalValue("JNDIName->"+jndiEntry.getJndiName()+",JMSName->"+jndiEntry.getJmsName()+",BrokerName->"+jndiEntry.getJmsBroker().getShortName()+",Properties->"+jndiEntry.getProperties());

	}

}
