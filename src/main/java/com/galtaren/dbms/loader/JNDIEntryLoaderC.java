/*
 * Imports JMS destination (JNDI entry) rows from a load file into the persistence layer inside one
 * transaction. load first reads every broker and virtual server into lookup maps keyed by short
 * name, loads namespaces, then passes the file to loadNewObjects, naming loadJNDIEntry as the row
 * handler. Each row is validated, matched against an existing entry, then created, updated or
 * deleted, and an audit record is registered in the same transaction. Validation messages pile up
 * in exceptionMessages for getExceptions. The transaction commits only when every stage reported
 * success, and a commit that throws makes load return false.
 */
package com.galtaren.dbms.loader;

import com.galtaren.audit.AuditFactory;
import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.property.audit.SystemPropertyAudit;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class JNDIEntryLoaderC extends FileLoaderC implements DataLoader {
	public static final String NAME = "Integral5 JNDIEntry Loader";

	/**
	 * Keyed by message text, so an identical message logged twice is stored once; the linked map
	 * keeps first-logged order.
	 */
	private Map exceptionMessages = new LinkedHashMap(5);

	/**
	 * Set by endTransaction when commit throws, so load can report a failure that happened after
	 * every stage passed.
	 */
	private boolean commitFailed;

	public static final String JNDINAME_KEY = "JNDIName";
	public static final String JMSNAME_KEY = "JMSName";
	public static final String TYPE_KEY = "Type";
	public static final String JMSBROKER_KEY = "Broker";
	public static final String NAMESPACE_KEY = "Namespace";
	public static final String SCOPE_KEY = "Scope";
	public static final String VIRTUALSERVER_KEY = "VirtualServer";
	public static final String SERVERGRP_KEY = "ServerGroup";
	public static final String MONITOR_KEY = "Monitor";
	public static final String TIMETOLIVE_KEY = "TimeToLive";
	public static final String PRIORITY_KEY = "Priority";
	public static final String DELMODE_KEY = "DelMode";
	public static final String DISCARDABLE_KEY = "Discardable";
	public static final String PROPERTIES_KEY = "Properties";
	
	private static final String SONICBROKERTYPE = "SonicBroker";
	private static final String MQSERIESBROKERTYPE = "MQSeriesBroker";
	private static final String SWIFTMQBROKERTYPE = "SwiftMQBroker";
	
	/**
	 * A JNDIName that starts with this turns the row into a delete of the matching entry.
	 */
	private static final String delJNDIEntryPrefix = "-";
	
	/**
	 * The broker and virtual server maps are rebuilt on each load and are keyed by short name, so
	 * row lookups are exact and case-sensitive.
	 */
	private HashMap<String, Object> brokersTypes;
	private HashMap<String,Object> brokers;
	private HashMap<String,Object> virtualServers;
	private JMSDBMBeanC jmsMbean = (JMSDBMBeanC)JMSDBMBeanC.getInstance();

	public JNDIEntryLoaderC() {
		super(NAME);
	}

	@Override
	public boolean load(String aFileName) {
		// Non-short-circuit & means every later stage still runs after an earlier one returns
		// false; only the final result is affected.
		boolean passed = true;
		startTransaction();
		passed = passed & loadBrokers();
		passed = passed & loadNamespaces();
   		passed = passed & loadVirtualServers();

		passed = passed & loadJNDIEntry4_0(aFileName) ;
		// Cleared just before endTransaction so a flag left from an earlier load call cannot fail
		// this one.
		commitFailed = false;
		endTransaction(passed);
		return passed && !commitFailed;
	}


	/**
	 * If two brokers share a short name, the one read last wins. Always returns true; a failed
	 * read throws instead.
	 */
	protected boolean loadBrokers(){
		brokers =  new HashMap<String,Object>();
		Vector objs = getTransaction().readAllObjects(JMSBrokerC.class);
		for(int i=0;i<objs.size();i++){
			JMSBrokerC ne = (JMSBrokerC)objs.elementAt(i);			
			brokers.put(ne.getShortName(), ne);
		}
		return true;
	}
	protected boolean loadVirtualServers(){
		virtualServers =  new HashMap<String,Object>();
		Vector objs = getTransaction().readAllObjects(VirtualServerC.class);
		for(int i=0;i<objs.size();i++){
			VirtualServerC ne = (VirtualServerC)objs.elementAt(i);			
			virtualServers.put(ne.getShortName(), ne);
		}		
		return true;
	}
		
	/**
	 * Returns the registered entry, or null when the row is rejected. Each rejection is recorded
	 * through logErrors, while an unexpected exception goes to logError in the outer catch.
	 */
	public Object loadJNDIEntry(HashMap props){
		JNDIEntryC jndiEntry = null;

		String jndiName = (String)props.get(JNDINAME_KEY);
		String jmsName = (String)props.get(JMSNAME_KEY);
		String type = (String)props.get(TYPE_KEY);
		String brokerName = (String)props.get(JMSBROKER_KEY);
		String nameSpace = (String)props.get(NAMESPACE_KEY);

		String scope = (String)props.get(SCOPE_KEY);
		String vServer = (String)props.get(VIRTUALSERVER_KEY);
		String serverGrp = (String)props.get(SERVERGRP_KEY);
		String monitor = (String)props.get(MONITOR_KEY);
		String timeToLive = (String)props.get(TIMETOLIVE_KEY);
		String priority = (String)props.get(PRIORITY_KEY);
		String delMode = (String)props.get(DELMODE_KEY);
		String discardable = (String)props.get(DISCARDABLE_KEY);
		String properties = (String)props.get(PROPERTIES_KEY);
		
		boolean isDiscardable = false, isModified = false, isDelete = false;
		try{
			
			// The null check runs before the delete prefix is stripped.
			if(jndiName == null){
				logErrors("Provided Parameters are either null or blank. Please check your CSV file. Problem in JMSName = " + jmsName + " , JNDIName = " + jndiName +
				" , Type = " + type + " , brokerName = " + brokerName);
				return null;
			}
			// a leading prefix on the JNDI name marks the entry for deletion
			if(jndiName.startsWith(delJNDIEntryPrefix)) {
				// Only one character is removed, so "--q1" becomes "-q1". Delete rows still pass
				// through every check below before the delete branch.
				jndiName = jndiName.substring(1);
				isDelete = true;
				log.info("Deleting JNDIEntry : " + jndiName);
			}

			if(jmsName == null || jmsName.trim().length() == 0){
				logErrors("Not able to load JNDIEntry : " + jndiName + " Reason : jmsName is not proper.");
				return null;
			}

			if(type == null || type.trim().length() == 0){
				logErrors("Not able to load JNDIEntry : " + jndiName + " Reason : type is not proper.");
				return null;
			}
			
			// Case-insensitive, so "queue" is accepted. Later, anything other than Topic is stored
			// as a queue entry.
			if(!type.equalsIgnoreCase("Topic") && !type.equalsIgnoreCase("Queue")){
				logErrors("Not able to load JNDIEntry : " + jndiName + " Reason : type is not proper.");
				return null;
			}			

			if(brokerName == null || brokerName.trim().length() == 0){
				logErrors("Not able to load JNDIEntry : " + jndiName + " Reason : brokerName is not proper.");
				return null;
			}
			JMSBrokerC broker = (JMSBrokerC)brokers.get(brokerName);
			if(broker == null){
				logErrors("Not able to load JNDIEntry : " + jndiName + " Reason : brokerName is not proper.");
				return null;
			}
		
			// Scope is compared case-sensitively. A missing Scope throws here and ends in the
			// outer catch, which logs it and returns null.
			if (!scope.equals("GLOBAL") && !scope.equals("GROUP") && !scope.equals("LOCAL")) {
				logErrors("Scope " + scope + " not valid. Scope can only be LOCAL, GROUP or GLOBAL. skipping this jndiEntry -> " + jndiName);
				return null;
			}
			VirtualServer serverE;
			// A blank VirtualServer means GLOBALVS. Other values are looked up untrimmed, so "
			// vs1" does not match "vs1".
			if(vServer.trim().length() == 0)
				serverE = (VirtualServer)virtualServers.get("GLOBALVS");
			else
				serverE = (VirtualServer)virtualServers.get(vServer);

			if (serverE == null) {
				logErrors("Server name " + vServer + " Not found while importing CSV, skipping this jndiEntry -> " + jndiName);
				return null;
			}

			if (serverGrp == null || serverGrp.trim().length() == 0)
				serverGrp = "GLOBAL";

			// Example: Scope=GLOBAL with VirtualServer and ServerGroup both blank resolves to
			// GLOBALVS and GLOBAL and is accepted. Scope=GROUP with a blank group becomes GLOBAL
			// and is rejected.
			if (scope.equals("LOCAL")) {
				if ("GLOBALVS".equals(serverE.getShortName())) {
					logErrors("Local scope property can not be added to GLOBALVS Server, skipping this jndiEntry -> " + jndiName);
					return null;
				}
			} else if (scope.equals("GROUP")) {
				if ("GLOBAL".equals(serverGrp)) {
					logErrors("Group scope property can not be added to GLOBAL group, skipping this jndiEntry -> " + jndiName);
					return null;
				}
			} else if (scope.equals("GLOBAL")) {
				if (!"GLOBALVS".equals(serverE.getShortName()) ||
					!serverGrp.equals("GLOBAL")) {
					logErrors("Global scope property must have group as GLOBAL and virtual server as GLOBALVS" +
						", skipping this jndiEntry -> " + jndiName);
					return null;
				}
			} else {
				logErrors("Scope specified for jndiEntry --> " + jndiName + " is wrong. Please have scope either GLOBAL , GROUP or LOCAL.");
				return null;

			}

			int priorityInt;

			// parseInt rejects null, blanks and padding such as "5 ", so a missing Priority
			// rejects the whole row.
			try{
				priorityInt = Integer.parseInt(priority);
			} catch(Exception e){
				logErrors("Priority specified for jndiEntry --> " + jndiName + " is not a number.");
				return null;
			}

			int timeToLiveInt;
			try{
				timeToLiveInt = Integer.parseInt(timeToLive);
			} catch(Exception e){
				logErrors("Timetolive specified for jndiEntry --> " + jndiName + " is not a number.");
				return null;
			}

			int delModeInt;
			try{
				delModeInt = Integer.parseInt(delMode);
			} catch(Exception e){
				logErrors("Delivery Mode specified for jndiEntry --> " + jndiName + " is not a number.");
				return null;
			}

			try{
				// parseBoolean yields true only for "true" in any case; null or any other text
				// gives false.
				isDiscardable = Boolean.parseBoolean(discardable);
			}catch(Exception e){
				logErrors("Discardable field specified for jndiEntry --> " + jndiName + " should be either true or false.");
				return null;
			}

			NamespaceC namespace = (NamespaceC)namespaces.get(nameSpace);
			if(namespace == null) {
				logErrors("Namespace specified for jndiEntry --> " + jndiName + " not found in DB.");
				return null;
			}

			// An entry is identified by jndiName, scope, serverGroup and virtualServer together,
			// so the same name under another scope or server is a separate entry.
			ExpressionBuilder builder = new ExpressionBuilder();
			Expression exp = builder.get("jndiName").equal(jndiName);
			Expression exp1 = builder.get("scope").equal(scope);
			Expression exp2 = builder.get("serverGroup").equal(serverGrp);
			Expression exp3 = builder.get("virtualServer").equal(serverE);
			try{
				jndiEntry = (JNDIEntryC)getTransaction().readObject(JNDIEntryC.class, exp.and(exp1).and(exp2).and(exp3));
			} catch(Exception e){
				jndiEntry = null;
			}
			if (jndiEntry == null) {
				if (isDelete) {
					logErrors("JNDIEntry does not exists in DB. Please check your CSV file. Problem in JMSName = " + jmsName +
					" , JNDIName = " + jndiName + " , Type = " + type + " , brokerName = " + brokerName);
					return null;
				}
				jndiEntry = new JNDIEntryC();
				jndiEntry.setJndiName(jndiName);
				// Registering returns the transaction's working copy. The setters below go on that
				// copy so the commit picks them up.
				jndiEntry = (JNDIEntryC)getTransaction().registerObject(jndiEntry);
			} else {
				jndiEntry = (JNDIEntryC)getTransaction().registerObject(jndiEntry);
				isModified = true;
			}
			if (isDelete) {
				// Audited before deleteObject so the audit can still read the entry's fields.
				auditJNDIEntry(jndiEntry, "DeleteJNDIEntry");
				getTransaction().deleteObject(jndiEntry);
				return jndiEntry;
			}
			// On update every field is overwritten from the row, including Monitor and Properties
			// even when they are null.
			jndiEntry.setJmsName(jmsName);
			jndiEntry.setJmsBroker(broker);
			jndiEntry.setScope(scope);
			jndiEntry.setServerGroup(serverGrp);
			jndiEntry.setMonitorEntry(monitor);
			jndiEntry.setTimeToLive(timeToLiveInt);
			jndiEntry.setPriority(priorityInt);
			jndiEntry.setProperties(properties);
			jndiEntry.setDeliveryMode(delModeInt);
			jndiEntry.setDiscardable(isDiscardable);
			if(type.equalsIgnoreCase("Topic"))
				jndiEntry.setQueueEntry(false);
			else
				jndiEntry.setQueueEntry(true);

			jndiEntry.setVirtualServer((VirtualServerC)serverE);
			jndiEntry.setNamespace(namespace);

			// The audit change type is the only difference between the update path and the add
			// path.
			if (isModified) {
				auditJNDIEntry(jndiEntry, "UpdateJNDIEntryImported");
				return jndiEntry;
			} 
			auditJNDIEntry(jndiEntry, "AddJNDIEntryImported");			
		}
		catch(Exception e){
			// Uses logError, not logErrors, so these failures never reach getExceptions.
			logError("Error processing JNDIEntryLoader " +jndiName,e);	
			jndiEntry = null;
		}					
		return jndiEntry;
	}


	public boolean loadJNDIEntry4_0(String aFileName) {
		return loadNewObjects("JNDIEntry", aFileName, "loadJNDIEntry");
	}

	/**
	 * Options come from the command line, and run drives the load; any exception is only logged.
	 */
	public static void main(String[] args){
		JNDIEntryLoaderC loader = new JNDIEntryLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		}
		catch(Exception e) {
			loader.logError("Error loading JNDIEntry",e);
		}
	}
	
	/**
	 * Registers a new SystemPropertyAudit in the loader's transaction, so it commits or is
	 * released together with the entry change. It reads the broker and virtual server short names,
	 * which the entry must already have. Example final value:
	 * "JNDIName->q1,JMSName->Q.ONE,BrokerName->b1,Properties->null".
	 */
	private void auditJNDIEntry(JNDIEntryC jndiEntry, String typeOfChange){
	
		SystemPropertyAudit spa = AuditFactory.newSystemPropertyAuditEvent();
		SystemPropertyAudit spaReg = (SystemPropertyAudit) getTransaction().registerObject(spa);
		
		// The registered copy is used so the audit reflects the values just set on it.
		jndiEntry = (JNDIEntryC)getTransaction().registerObject(jndiEntry);			
		spaReg.setType("JNDIEntry");
		spaReg.setTypeOfChange(typeOfChange);			
		spaReg.setFinalValue(new StringBuilder(150).
		append("JNDIName->").append(jndiEntry.getJndiName()).
		append(",JMSName->").append(jndiEntry.getJmsName()).
		append(",BrokerName->").append(jndiEntry.getJmsBroker().getShortName()).
		append(",Properties->").append(jndiEntry.getProperties()).toString());
		spaReg.setPropOrJndiName(jndiEntry.getJndiName());			
		spaReg.setScope(jndiEntry.getScope());
		spaReg.setServerName(jndiEntry.getVirtualServer().getShortName());
		spaReg.setServerGroup(jndiEntry.getServerGroup());
		spaReg.setOwnerStatus(String.valueOf(jndiEntry.getStatus()));
		if(jndiEntry.getNamespace() != null)
			spaReg.setOwnerNamespace(jndiEntry.getNamespace().getShortName());
		if(jndiEntry.isQueueEntry())
			spaReg.setTopicOrQueue("Queue");
		else
			spaReg.setTopicOrQueue("Topic");
		
	}
	
	/**
	 * Logs the message and records it for getExceptions.
	 */
	public void logErrors(String message) {
		log.error(message);
		exceptionMessages.put(message,new Exception(message));
	}

	@Override
	public Map getExceptions() {
		return exceptionMessages;
	}
	
	@Override
	public void endTransaction(boolean passed) {
		try {
			if (passed) {
				getTransaction().commit();
			}
			else {
				log("transaction rolled back due to errors");
				getTransaction().release();
			}
			transaction = null;
		}
		catch (Exception e) {
			logError(e.toString());
			// load reads this flag to return false even though every stage passed.
			commitFailed = true;
			getTransaction().release();
		}
	}

}
