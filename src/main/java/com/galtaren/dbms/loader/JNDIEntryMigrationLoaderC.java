/*
 * Loads JNDI entry rows from a file into the persistent store inside a single transaction. load
 * starts the transaction and caches configuration property values, brokers, namespaces and virtual
 * servers. It then hands each row to loadJNDIEntry, which validates the row. A valid row is
 * written either as one entry matched on name, scope, group and server, or, when the server or
 * group column holds "N/A", as one entry per matching virtual server. Every add, update or delete
 * also registers an audit record in the same transaction, and validation messages are collected
 * for getExceptions.
 */
package com.galtaren.dbms.loader;

import com.galtaren.audit.AuditFactory;
import com.galtaren.jmsx.JMSBroker;
import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.jmsx.JMSPropertiesMBeanC;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.property.audit.SystemPropertyAudit;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * This class is used to load JNDIEntry objects into the persistent store.
 */
public class JNDIEntryMigrationLoaderC extends FileLoaderC implements DataLoader {

	private static final String NAME = "Integral5 JNDIEntry Migration Loader";

	private static final String TOPIC = "Topic";// jndiEntry type

	/**
	 * VS, GROUP and LOCAL also serve as the key names that replaceKeys resolves from a virtual
	 * server inside "${...}". GROUP and LOCAL are also valid scope values.
	 */
	private static final String VS = "VS"; // virtual-server

	/**
	 * Short name of the virtual server used when a row leaves the server blank, and the only
	 * server a GLOBAL scope row may target.
	 */
	private static final String GLOBALVS = "GLOBALVS"; // global-virtual-server

	private static final String GLOBAL = "GLOBAL";

	private static final String LOCAL = "LOCAL";

	private static final String QUEUE = "Queue";

	/**
	 * Attribute names used to build the persistence expressions that find stored entries.
	 */
	private static final String JNDI_NAME = "jndiName";
	private static final String SCOPE = "scope";
	private static final String SERVER_GROUP = "serverGroup";
	private static final String VIRTUAL_SERVER = "virtualServer";

	private static final String GROUP = "GROUP"; // group

	/**
	 * Keyed by message text, so a repeated message is kept once, in first-seen order. It is not
	 * cleared by load, so messages build up across loads on one instance.
	 */
	private Map exceptionMessages = new LinkedHashMap(5);
	/**
	 * Reset at the start of each load and set by endTransaction when committing or releasing
	 * throws, so load can report a failure that happens after every step passed.
	 */
	private boolean commitFailed = false;
	/**
	 * Column names read from each row map in loadJNDIEntry.
	 */
	private static final String JNDINAME_KEY = "JNDIName";
	private static final String JMSNAME_KEY = "JMSName";
	private static final String TYPE_KEY = "Type";
	private static final String JMSBROKER_KEY = "Broker";
	private static final String NAMESPACE_KEY = "Namespace";
	private static final String SCOPE_KEY = "Scope";
	private static final String VIRTUALSERVER_KEY = "VirtualServer";
	private static final String SERVERGRP_KEY = "ServerGroup";
	private static final String MONITOR_KEY = "Monitor";
	private static final String TIMETOLIVE_KEY = "TimeToLive";
	private static final String PRIORITY_KEY = "Priority";
	private static final String DELMODE_KEY = "DelMode";
	private static final String DISCARDABLE_KEY = "Discardable";
	private static final String PROPERTIES_KEY = "Properties";
	/**
	 * A JNDI name starting with this prefix marks the row as a deletion; the prefix is stripped
	 * before the name is used.
	 */
	private static final String delJNDIEntryPrefix = "-";
	/**
	 * "N/A" in the VirtualServer or ServerGroup column widens a row to every virtual server, or
	 * every group, that the other columns allow.
	 */
	private static final String NA_Key = "N/A";
	/**
	 * Both maps are rebuilt on each load and keyed by short name, so if two stored objects share a
	 * short name, the last one read wins.
	 */
	private HashMap<String, JMSBrokerC> brokers;
	private HashMap<String, VirtualServer> virtualServers;
	/**
	 * Replaced in init by the configuration property map; replaceKeys resolves every key other
	 * than VS, GROUP and LOCAL from it.
	 */
	private Map<String, ConfigurationProperty> globalKeys = new HashMap<String, ConfigurationProperty>();
	private JMSDBMBeanC jmsMbean = (JMSDBMBeanC) JMSDBMBeanC.getInstance();

	/**
	 * Construction
	 */
	public JNDIEntryMigrationLoaderC() {
		super(NAME);
	}

	/**
	 * load a file containing JNDIEntry objects
	 */
	@Override
	public boolean load(String aFileName) {
		// &= does not short-circuit, so every step runs even after an earlier one returns false.
		// The transaction is committed only when all steps returned true.
		boolean passed = true;
		commitFailed = false;
		// The cache loaders read through getTransaction(), so the transaction has to be started
		// before them.
		startTransaction();
		passed &= init();
		passed &= loadBrokers();
		passed &= loadNamespaces();
		passed &= loadVirtualServers();
		passed &= loadJNDIEntry4_0(aFileName);
		// endTransaction cannot change passed, so a commit error reaches the result only through
		// commitFailed.
		endTransaction(passed);

		return passed && !commitFailed;
	}

	/**
	 * Grabs sets of jms key/value pairs from property beans.
	 * 
	 * @return boolean always true
	 */

	private boolean init() {

		// The returned instance is not kept.
		JMSPropertiesMBeanC.getInstance();
		globalKeys = IdcMBeanC.getConfigPropertyMap();
		return true;
	}

	/**
	 * load brokers
	 * 
	 * 
	 * @return boolean always true
	 */
	protected boolean loadBrokers() {
		Vector objs;

		brokers = new HashMap<String, JMSBrokerC>();

		// Reads every stored broker so that rows can be matched by short name without a query per
		// row.
		objs = getTransaction().readAllObjects(JMSBrokerC.class);

		for (int i = 0; i < objs.size(); i++) {
			JMSBrokerC ne = (JMSBrokerC) objs.elementAt(i);
			brokers.put(ne.getShortName(), ne);
		}

		return true;
	}

	/**
	 * load Virtual Servers
	 * 
	 * @return boolean always true
	 */
	protected boolean loadVirtualServers() {
		Vector objs;
		virtualServers = new HashMap<String, VirtualServer>();
		objs = getTransaction().readAllObjects(VirtualServerC.class);
		for (int i = 0; i < objs.size(); i++) {
			VirtualServerC ne = (VirtualServerC) objs.elementAt(i);
			virtualServers.put(ne.getShortName(), ne);
		}
		return true;
	}

	private String replaceKeys(String property, VirtualServer vs) {
		// from is the index where the next search for "${" starts; it moves past each inserted
		// value.
		int keyIdx = -1, endKeyIdx = -1, from = 0;
		String origProperty = property;
		try {
			// Keys are replaced as literal text; if a value cannot be read, the exception is
			// logged and the partly replaced value is returned.
			while ((keyIdx = property.indexOf("${", from)) > -1) {
				endKeyIdx = property.indexOf("}", from);
				// The closing brace is looked up from the start of the text not yet processed, so a
				// stray "}" before "${" stops all replacement and the value is returned as it stands
				// at that point.
				if (endKeyIdx <= keyIdx) {
					log.error("Unable to replace key. Specified key is not in proper format : " + property);
					break;
				}
				// The key is the text between "${" and the closing brace, taken exactly as
				// written, with case and spaces kept.
				String key = property.substring(keyIdx + 2, endKeyIdx);
				String value;
				if ((VS.equals(key))) {
					// Each pass rewrites the first "${KEY}" found, then searches again after the
					// inserted value; a key with no value becomes an empty string, so the loop
					// ends once no "${" is left past the inserted text.
					value = vs.getShortName(); // replaced with the
				// virtual server
				// name
				} else if ((GROUP.equals(key))) {
					// replaced with the virtual server's group
					value = vs.getServerGroup(); // group
				} else if ((LOCAL.equals(key))) {
					// LOCAL resolves to the server's LOCAL value, but a null or empty value, or a
					// value that itself contains "${", is inserted as an empty string.
					value = (
							vs.getLOCAL() != null ? (vs.getLOCAL().length() > 0 ? (vs.getLOCAL().indexOf("${") > -1 ? ""
									: vs.getLOCAL()) : "") : ""); // local
				} else {
					// replaced with the configuration property value, or blank if not found
					ConfigurationProperty configurationProperty = globalKeys.get(key);
					value = configurationProperty == null ? "" : (configurationProperty
							.getProperty() == null ? "" : configurationProperty.getProperty());
				}
				// Example: for "q.${VS}.in" with server short name "vs1", keyIdx is 2, endKeyIdx
				// is 6, the value is "vs1", from becomes 5 and the text becomes "q.vs1.in". The
				// next search from 5 finds no "${", so the loop ends.
				from = keyIdx + value.length();
				property = property.substring(0, keyIdx) + value + property.substring(endKeyIdx + 1);
			}
		} catch (Exception e) {
			log.error("Unable to replace key.", e);
		} finally {
			// Runs on every call, including after an error, logging both the input and the result.
			log.info("Inside ReplaceKeys : Original Value " + origProperty + " Replaced value : " + property);
		}
		return property;
	}

	/**
	 * Returns one JNDIEntry, a List of them for "N/A" rows, or null when the row is rejected.
	 * Checks run in a fixed order, and the first failure records a message through logErrors and
	 * skips the row. Exceptions thrown during processing are caught at the end and reported
	 * through logError, which does not add to exceptionMessages.
	 */
	public Object loadJNDIEntry(HashMap props) {

		String jndiName = (String) props.get(JNDINAME_KEY);
		String jmsName = (String) props.get(JMSNAME_KEY);
		String type = (String) props.get(TYPE_KEY);
		String brokerName = (String) props.get(JMSBROKER_KEY);
		String nameSpace = (String) props.get(NAMESPACE_KEY);
		String scope = (String) props.get(SCOPE_KEY);
		String vServer = (String) props.get(VIRTUALSERVER_KEY);
		String serverGrp = (String) props.get(SERVERGRP_KEY);
		String monitor = (String) props.get(MONITOR_KEY);
		String timeToLive = (String) props.get(TIMETOLIVE_KEY);
		String priority = (String) props.get(PRIORITY_KEY);
		String delMode = (String) props.get(DELMODE_KEY);
		String discardable = (String) props.get(DISCARDABLE_KEY);
		String properties = (String) props.get(PROPERTIES_KEY);
		boolean isDiscardable = false;
		boolean isModified = false;
		boolean isDelete = false;
		boolean isServerGrpNA = false;
		boolean isVirtualServerNA = false;

		try {
			if ((jndiName != null)) {

				// The delete flag is set before validation, so a deletion row must still carry
				// valid values in every other column.
				if (jndiName.startsWith(delJNDIEntryPrefix)) {
					jndiName = jndiName.substring(1);
					isDelete = true;
					log.info("Deleting JNDIEntry : " + jndiName);
				}

				if ((jmsName == null) || (jmsName.trim().length() == 0)) {
					logErrors("Not able to load JNDIEntry : " + jndiName + " Reason : jmsName is not proper.");
					return null;
				}

				if ((type == null) || (type.trim().length() == 0)) {
					logErrors("Not able to load JNDIEntry : " + jndiName + " Reason : type is not proper.");
					return null;
				} else if (!type.equalsIgnoreCase(TOPIC) && !type.equalsIgnoreCase(QUEUE)) {
					logErrors("Not able to load JNDIEntry : " + jndiName + " Reason : type is not proper.");
					return null;
				}

				if ((brokerName == null) || (brokerName.trim().length() == 0)) {
					logErrors("Not able to load JNDIEntry : " + jndiName + " Reason : brokerName is not proper.");
					return null;
				}

				// The broker must match a cached short name exactly, with case significant and no
				// trimming.
				JMSBrokerC broker = brokers.get(brokerName);
				if (broker == null) {
					logErrors("Not able to load JNDIEntry : " + jndiName + " Reason : brokerName is not proper.");
					return null;
				}

				// Scope is compared case-sensitively against GLOBAL, GROUP and LOCAL. A null scope
				// throws here and ends in the outer catch.
				if (!(scope.equals(GLOBAL) || (scope.equals(GROUP)) || (scope.equals(LOCAL)))) {
					logErrors("Scope " + scope + " not valid. Scope can only be LOCAL, " + GROUP + " or GLOBAL. skipping this jndiEntry -> "
							+ jndiName);
					return null;
				}
				VirtualServer serverE = null;

				// Check for valid VirtualServer
				if (vServer.trim().length() == 0) {// Virtual Server is blank
					// assigning global VS
					serverE = virtualServers.get(GLOBALVS);
					if (serverE == null) {
						logErrors("Server name " + vServer + " Not found while importing CSV, skipping this jndiEntry -> " + jndiName);
						return null;
					}
				} else {// Virtual Server is not blank
					// With "N/A", serverE stays null and the row is later fanned out over the
					// cached virtual servers.
					if (NA_Key.equals(vServer)) {
						isVirtualServerNA = true;
					} else {
						serverE = virtualServers.get(vServer);
						if (serverE == null) {
							logErrors("Server name " + vServer + " Not found while importing CSV, skipping this jndiEntry -> " + jndiName);
							return null;
						}
					}
				}

				// Is blank, then assign to GLOBAL; Else check if it is N/A
				if ((serverGrp == null) || (serverGrp.trim().length() == 0))
					serverGrp = GLOBAL;
				else if (NA_Key.equals(serverGrp.trim())) {
					isServerGrpNA = true;
				}

				// check how scope and group and vs are combined to make a state space
				// which is legal. i.e. combinations other than the if cases down here are ambiguous, so skip them

				if (scope.equals(LOCAL)) {
					if (!isVirtualServerNA && (GLOBALVS.equals(serverE.getShortName()))) {
						logErrors("Local scope property can not be added to " + GLOBALVS + " Server, skipping this jndiEntry -> " + jndiName);
						return null;
					}
				} else if (scope.equals(GROUP)) {
					if (!isServerGrpNA && GLOBAL.equals(serverGrp)) {
						logErrors("Group scope property can not be added to " + GLOBAL + " group, skipping this jndiEntry -> " + jndiName);
						return null;
					}
				} else if (scope.equals(GLOBAL)) {
					if (!GLOBALVS.equals(serverE.getShortName()) || !serverGrp.equals(GLOBAL)) {
						logErrors("Global scope property must have group as " + GLOBAL + " and virtual server as " + GLOBALVS
								+ ", skipping this jndiEntry -> " + jndiName);
						return null;
					}
				} else {
					logErrors("Scope specified for jndiEntry --> " + jndiName + " is wrong. Please have scope either " + GLOBAL + " , "
							+ GROUP + " or " + LOCAL + ".");
					return null;
				}
				// Integer.parseInt rejects null, empty, padded or non-numeric text. For example,
				// "4" gives 4, but " 4" makes the row be skipped.
				int priorityInt = 0;

				try {
					priorityInt = Integer.parseInt(priority);
				} catch (Exception e) {
					logErrors("Priority specified for jndiEntry --> " + jndiName + " is not a number.");
					return null;
				}

				int timeToLiveInt = 0;

				try {
					timeToLiveInt = Integer.parseInt(timeToLive);
				} catch (Exception e) {
					logErrors("Timetolive specified for jndiEntry --> " + jndiName + " is not a number.");
					return null;
				}

				int delModeInt = 0;

				try {
					delModeInt = Integer.parseInt(delMode);
				} catch (Exception e) {
					logErrors("Delivery Mode specified for jndiEntry --> " + jndiName + " is not a number.");
					return null;
				}

				try {
					// Boolean.parseBoolean gives true only for "true" ignoring case; anything
					// else, including null, becomes false rather than throwing.
					isDiscardable = Boolean.parseBoolean(discardable);
				} catch (Exception e) {
					logErrors("Discardable field specified for jndiEntry --> " + jndiName + " should be either true or false.");
					return null;
				}

				// The namespace is looked up by the row's Namespace value exactly as given; a miss
				// skips the row.
				NamespaceC namespace = (NamespaceC) namespaces.get(nameSpace);

				if (namespace == null) {
					logErrors("Namespace specified for jndiEntry --> " + jndiName + " not found in DB.");
					return null;
				}

				// Processing of JNDIEntry object
				// Single JNDIEntry when both virtual server and group are given
				if (serverE != null && !isServerGrpNA && !isVirtualServerNA) {
					ExpressionBuilder builder = new ExpressionBuilder();
					Expression exp = builder.get(JNDI_NAME).equal(jndiName);
					Expression exp1 = builder.get(SCOPE).equal(scope);
					Expression exp2 = builder.get(SERVER_GROUP).equal(serverGrp);
					Expression exp3 = builder.get(VIRTUAL_SERVER).equal(serverE);
					JNDIEntryC jndiEntry;
					try {
						// Any exception from the query is treated as no match, which leads to a
						// new entry, or to a rejected deletion.
						jndiEntry = (JNDIEntryC) getTransaction().readObject(JNDIEntryC.class, exp.and(exp1).and(exp2).and(exp3));
					} catch (Exception e) {
						jndiEntry = null;
					}
					// Keys in the JMS name are resolved against this row's virtual server before
					// the entry is written.
					JNDIEntry returnedJNDIEntry = addUpdateDeleteSingleJNDIEntry(jndiEntry, jndiName, replaceKeys(jmsName, serverE), scope, serverE,
							serverGrp, broker, timeToLiveInt, priorityInt, delModeInt, monitor, type, namespace, properties, isDiscardable, isDelete,
							isModified);
					return returnedJNDIEntry;
				} else if (isVirtualServerNA && !isServerGrpNA) {
					List<JNDIEntry> returnedJNDIEntries = addUpdateJNDIEntries(jndiName, jmsName, scope, serverE, serverGrp, broker, timeToLiveInt,
							priorityInt, delModeInt, monitor, vServer, type, namespace, properties, isDiscardable, isDelete, isModified);
					return returnedJNDIEntries;
				} else if (isServerGrpNA && isVirtualServerNA) {
					List<JNDIEntry> returnedJNDIEntries = addUpdateJNDIEntries(jndiName, jmsName, scope, serverE, serverGrp, broker, timeToLiveInt,
							priorityInt, delModeInt, monitor, vServer, type, namespace, properties, isDiscardable, isDelete, isModified);
					return returnedJNDIEntries;
				} else if (isServerGrpNA) {
					// Passing the server's short name as vServer makes addUpdateJNDIEntries keep
					// only that server.
					List<JNDIEntry> returnedJNDIEntries = addUpdateJNDIEntries(jndiName, jmsName, scope, serverE, serverGrp, broker, timeToLiveInt,
							priorityInt, delModeInt, monitor, serverE.getShortName(), type, namespace, properties, isDiscardable, isDelete, isModified);
					return returnedJNDIEntries;
				}

			} else {
				logErrors("Provided Parameters are either null or blank. Please check your CSV file. Problem in JMSName = " + jmsName
						+ " , JNDIName = " + jndiName + " , Type = " + type + " , brokerName = " + brokerName);
				return null;
			}
		} catch (Exception e) {
			logError("Error processing JNDIEntryLoader " + jndiName, e);
		}

		return null;

	}

	/**
	 * Reads all stored entries matching the name and scope, narrowed by group and server when they
	 * are not "N/A". It then walks every cached virtual server and writes one entry for each
	 * server that passes the filter, reusing the stored entry for that server if there is one. The
	 * list can hold nulls for deletions that found nothing.
	 */
	private List<JNDIEntry> addUpdateJNDIEntries(String jndiName, String jmsName, String scope, VirtualServer serverE, String serverGrp, JMSBroker broker,
			int timeToLiveInt, int priorityInt, int delModeInt, String monitor, String vServer, String type, NamespaceC namespace, String properties,
			boolean isDiscardable, boolean isDelete, boolean isModified) {
		List<JNDIEntry> updatedJNDIEntries = new ArrayList<JNDIEntry>();
		ExpressionBuilder builder = new ExpressionBuilder();
		Expression exp = builder.get(JNDI_NAME).equal(jndiName);
		Expression exp1 = builder.get(SCOPE).equal(scope);
		if (!NA_Key.equals(serverGrp)) {
			exp1 = exp1.and(builder.get(SERVER_GROUP).equal(serverGrp));
		}
		if (!NA_Key.equals(vServer) && (serverE != null)) {
			exp1 = exp1.and(builder.get(VIRTUAL_SERVER).equal(serverE));
		}
		Collection<JNDIEntryC> jndiEntries;
		try {
			// If the query fails, an empty collection is used, so every matching server gets a new
			// entry, or a deletion error.
			jndiEntries = (Collection<JNDIEntryC>) getTransaction().readAllObjects(JNDIEntryC.class, exp.and(exp1));
		} catch (Exception e) {
			jndiEntries = new ArrayList<JNDIEntryC>();
		}

		for (VirtualServer vs : virtualServers.values()) {

			// Skips servers whose group is GLOBAL when the scope is LOCAL, servers other than the
			// named one, and servers outside the named group. Example: scope GROUP, group "G1" and
			// server "N/A" keep only the servers in group "G1".
			if ((LOCAL.equals(scope) && (GLOBAL.equals(vs.getServerGroup())))
					|| ((!NA_Key.equals(vServer) && !vServer.equals(vs.getShortName())) || (!NA_Key.equals(serverGrp) && !serverGrp.equals(vs
							.getServerGroup())))) {
				continue;
			} else {
				JNDIEntryC jndiEntry = null;
				Iterator<JNDIEntryC> itJndiEntries = jndiEntries.iterator();
				while (itJndiEntries.hasNext()) {
					JNDIEntryC entry = itJndiEntries.next();
					// The stored entry is paired with the server in memory, by server short name
					// and JNDI name.
					if (vs.getShortName().equals(entry.getVirtualServer().getShortName()) && jndiName.equals(entry.getJndiName())) {
						jndiEntry = entry;
						break;
					}
				}
				String modifiedJMSName;
				// With group "N/A", each entry takes its own server's group; otherwise it takes
				// the group from the row.
				if (NA_Key.equals(serverGrp)) {
					modifiedJMSName = replaceKeys(jmsName, vs);
					updatedJNDIEntries.add(addUpdateDeleteSingleJNDIEntry(jndiEntry, jndiName, modifiedJMSName, scope, vs, vs.getServerGroup(), broker,
							timeToLiveInt, priorityInt, delModeInt, monitor, type, namespace, properties, isDiscardable, isDelete, isModified));
				} else {
					modifiedJMSName = replaceKeys(jmsName, vs);
					updatedJNDIEntries.add(addUpdateDeleteSingleJNDIEntry(jndiEntry, jndiName, modifiedJMSName, scope, vs, serverGrp, broker,
							timeToLiveInt, priorityInt, delModeInt, monitor, type, namespace, properties, isDiscardable, isDelete, isModified));
				}
			}

		}
		return updatedJNDIEntries;
	}

	/**
	 * Adds, updates or deletes one entry. A null entry with the delete flag set records an error
	 * and returns null. Otherwise the entry is registered with the transaction, and the returned
	 * registered object is the one that is changed, deleted and returned.
	 */
	private JNDIEntry addUpdateDeleteSingleJNDIEntry(JNDIEntryC jndiEntry, String jndiName, String jmsName, String scope, VirtualServer serverE,
			String serverGrp, JMSBroker broker, int timeToLiveInt, int priorityInt, int delModeInt, String monitor, String type, NamespaceC namespace,
			String properties, boolean isDiscardable, boolean isDelete, boolean isModified) {
		if (jndiEntry == null) {
			if (isDelete) {
				logErrors("JNDIEntry does not exists in DB. Please check your CSV file. Problem in JMSName = " + jmsName + " , JNDIName = " + jndiName
						+ " , Type = " + type + " , brokerName = " + broker.getShortName());
				return null;
			}
			jndiEntry = new JNDIEntryC();
			jndiEntry.setJndiName(jndiName);
			jndiEntry = (JNDIEntryC) getTransaction().registerObject(jndiEntry);
		} else {
			jndiEntry = (JNDIEntryC) getTransaction().registerObject(jndiEntry);
			// The caller's isModified is overwritten here: finding a stored entry always produces
			// an update audit record rather than an add record.
			isModified = true;
		}
		if (isDelete) {
			// The audit runs before deleteObject so that it records the entry's values as they
			// stood.
			auditJNDIEntry(jndiEntry, "DeleteJNDIEntry");
			getTransaction().deleteObject(jndiEntry);
		} else {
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
			// Only Topic and Queue reach this point, so any type that is not Topic, ignoring case,
			// is stored as a queue.
			if (type.equalsIgnoreCase(TOPIC)) {
				jndiEntry.setQueueEntry(false);
			} else {
				jndiEntry.setQueueEntry(true);
			}
			jndiEntry.setVirtualServer(serverE);
			jndiEntry.setNamespace(namespace);
			if (isModified) {
				auditJNDIEntry(jndiEntry, "UpdateJNDIEntryImported");
			} else {
				auditJNDIEntry(jndiEntry, "AddJNDIEntryImported");
			}

		}
		return jndiEntry;
	}

	/*
	 * The loadJNDIEntry method is called on each JNDIEntry object found in the file.
	 */
	public boolean loadJNDIEntry4_0(String aFileName) {
		return loadNewObjects("JNDIEntry", aFileName, "loadJNDIEntry");
	}

	/**
	 * Control the JNDIEntry loading.
	 */
	public static void main(String[] args) {

		// setOptions must run before run so that the loader has its arguments; any exception is
		// logged rather than rethrown.
		JNDIEntryMigrationLoaderC loader = new JNDIEntryMigrationLoaderC();
		try {
			loader.setOptions(args);

			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading JNDIEntry", e);
		}

	}

	/**
	 * Builds one audit event from the entry's current values and registers it with the same
	 * transaction, so it is kept or dropped together with the change it describes. The broker and
	 * virtual server are dereferenced, and both are set on the add and update paths before this is
	 * called.
	 */
	private void auditJNDIEntry(JNDIEntryC jndiEntry, String typeOfChange) {

		SystemPropertyAudit spa = AuditFactory.newSystemPropertyAuditEvent();
		SystemPropertyAudit spaReg = (SystemPropertyAudit) getTransaction().registerObject(spa);
		jndiEntry = (JNDIEntryC) getTransaction().registerObject(jndiEntry);
		spaReg.setType("JNDIEntry");
		spaReg.setTypeOfChange(typeOfChange);
		// Example final value: "JNDIName->a,JMSName->b,BrokerName->c,Properties->d".
		spaReg.setFinalValue(new StringBuilder(150).append("JNDIName->").append(jndiEntry.getJndiName()).append(",JMSName->")
				.append(jndiEntry.getJmsName()).append(",BrokerName->").append(jndiEntry.getJmsBroker().getShortName()).append(",Properties->")
				.append(jndiEntry.getProperties()).toString());
		spaReg.setPropOrJndiName(jndiEntry.getJndiName());
		spaReg.setScope(jndiEntry.getScope());
		spaReg.setServerName(jndiEntry.getVirtualServer().getShortName());
		spaReg.setServerGroup(jndiEntry.getServerGroup());
		spaReg.setOwnerStatus(String.valueOf(jndiEntry.getStatus()));
		// The namespace is optional here; only its short name is recorded.
		if (jndiEntry.getNamespace() != null)
			spaReg.setOwnerNamespace(jndiEntry.getNamespace().getShortName());
		if (jndiEntry.isQueueEntry())
			spaReg.setTopicOrQueue(QUEUE);
		else
			spaReg.setTopicOrQueue(TOPIC);
	}
	/**
	 * Logs the message and stores it for getExceptions. A message repeated for another row
	 * replaces the earlier entry under the same key.
	 */
	public void logErrors(String message) {
		log.error(message);
		exceptionMessages.put(message, new Exception(message));
	}

	@Override
	public Map getExceptions() {
		return exceptionMessages;
	}

	/**
	 * Commits when every step passed; otherwise releases the transaction, discarding the
	 * registered changes.
	 */
	@Override
	public void endTransaction(boolean passed) {
		try {
			if (passed) {
				getTransaction().commit();
			} else {
				log("transaction rolled back due to errors");

				getTransaction().release();
			}

			// Cleared only when commit or release returned normally.
			transaction = null;
		}

		catch (Exception e) {
			// Recording the failure here lets load return false even though passed was true.
			commitFailed = true;
			logError(e.toString());
			getTransaction().release();
		}
	}

}
