/*
 * Imports system properties from a file, creating or updating each one for a scope, virtual server
 * and server group, and registering an audit event for every accepted row. load opens a
 * transaction, then preLoad fills three lookup maps that loadSystemProp reads for each row:
 * existing properties by composite key, metadata by short name and virtual servers by short name.
 * Accepted rows are split into new and updated lists. Only after the whole file passes are those
 * lists handed to SystemPropertyUtilC.addRemoteFunctor under SYSTEM_PROP_ADD and
 * SYSTEM_PROP_MODIFY. load reports success only if every step passed and endTransaction cleared
 * the transaction.
 */
package com.galtaren.dbms.loader;

import com.galtaren.audit.AuditFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.property.SystemPropertyMetaDataC;
import com.galtaren.system.property.SystemPropertyUtilC;
import com.galtaren.system.property.audit.SystemPropertyAudit;
import com.galtaren.system.server.VirtualServer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

public class SystemPropertyLoaderC extends FileLoaderC implements DataLoader {
	public static final String NAME = "Integral5 System Property Loader";
	public static final String VALUE_KEY = "Value";
	public static final String VIRTUAL_SERVER_KEY = "VirtualServer";
	public static final String SERVER_GROUP_KEY = "ServerGroup";
	public static final String SCOPE_KEY = "Scope";

	/**
	 * Existing properties keyed as shortName~scope~serverShortName~serverGroup by loadSystemProps.
	 * loadSystemProp must build the same format, or a matching row would be added as new instead
	 * of updating the stored property.
	 */
	private HashMap<String, NamedEntity> stringProps;
	/**
	 * Virtual servers by short name; an empty VirtualServer column is looked up here as GLOBALVS.
	 */
	private HashMap<String, NamedEntity> servers;
	private HashMap<String, NamedEntity> stringMetaDataProps;
	/**
	 * Filled by loadSystemProp and kept for the life of the loader; read by loadSystemProps4_0
	 * once the whole file has loaded.
	 */
	private LinkedList<SystemPropertyC> newProperties = new LinkedList<SystemPropertyC>();
	private LinkedList<SystemPropertyC> updatedProperties = new LinkedList<SystemPropertyC>();

	public SystemPropertyLoaderC() {
		super(NAME);
	}

	/**
	 * Load the file data into the database
	 * 
	 * @param aFileName The name of the file with the data to load.
	 * @return boolean True if successful, False if error.
	 */
	public boolean load(String aFileName) {
		startTransaction();
		// preLoad must run after startTransaction because it reads through getTransaction, and
		// before the rows, which rely on the maps it fills.
		boolean passed = preLoad();
		passed &= loadSystemProps4_0(aFileName);
		endTransaction(passed);
		// endTransaction sets transaction to null only when commit or release returns normally; if
		// either throws, the field stays set and this turns passed false.
		passed &= transaction == null;
		return passed;
	}

	public boolean preLoad() {
        boolean passed = true;
        passed &= loadSystemProps();
        passed &= loadSystemPropsMetaData();
        passed &= loadVirtualServers();
        return passed;
	}

	protected boolean loadSystemPropsMetaData() {
		stringMetaDataProps = new HashMap<String, NamedEntity>();
		Vector objs = getTransaction().readAllObjects(SystemPropertyMetaDataC.class);

		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			stringMetaDataProps.put(ne.getShortName(), ne);
		}
		return true;
	}

	protected boolean loadSystemProps() {
		stringProps = new HashMap<String, NamedEntity>();
		Vector objs = getTransaction().readAllObjects(SystemPropertyC.class);
		for (int i = 0; i < objs.size(); i++) {
			SystemPropertyC ne = (SystemPropertyC) objs.elementAt(i);
			stringProps.put(getSystemPropKey(ne), ne);
		}
		return true;
	}

	private String getSystemPropKey(SystemPropertyC sp) {
		// Example: short name timeout, scope GROUP, server VS1 and group G1 give
		// "timeout~GROUP~VS1~G1". Every stored property needs a virtual server, because
		// getShortName is called on it.
		return sp.getShortName() + '~' + sp.getScope() + '~' + sp.getVirtualServer().getShortName() + '~'
				+ sp.getServerGroup();
	}

	protected boolean loadVirtualServers() {
		servers = new HashMap<String, NamedEntity>();
		Vector objs = getTransaction().readAllObjects(VirtualServer.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			servers.put(ne.getShortName(), ne);
		}

		return true;
	}

	/**
	 * Converts the SystemProperty table to system property objects
	 * 
	 * @param props table HashMap
	 * 
	 * @return Object Object representation of SystemProperty table
	 * 
	 */
	public Object loadSystemProp(HashMap props) {

		SystemPropertyC prop = null;
		String shortName = (String) props.get("ShortName");
		String server = (String) props.get("VirtualServer");
		String group = (String) props.get("ServerGroup");
		String scope = (String) props.get("Scope");
		String value = (String) props.get("Value");

		try {
			// A row with no ShortName is skipped by returning null without logging.
			if (shortName == null) {
				return prop;
			}
			// A row with no Scope column fails at this call, and the catch below logs it. Any
			// value other than the three names is logged and the row skipped.
			if ((!scope.equals("GLOBAL")) && (!scope.equals("GROUP")) && (!scope.equals("LOCAL"))) {
				logErrors("Scope " + scope
						+ " not valid. Scope can only be LOCAL, GROUP or GLOBAL. skipping this property -> "
						+ shortName);

				return null;
			}
			VirtualServer serverE;
			// An empty VirtualServer means GLOBALVS. A missing column fails here and is caught
			// below.
			if (server.equals("")) {
				serverE = (VirtualServer) servers.get("GLOBALVS");
			} else {
				serverE = (VirtualServer) servers.get(server);
			}

			if (serverE == null) {
				logErrors("Server name " + server + " Not found while importing CSV,  skipping this property -> "
						+ shortName);
				return null;
			} else {
				// A blank or missing group becomes GLOBAL before the scope rules run, so a GROUP
				// row with a blank group is rejected below.
				if (group == null || group.trim().length() == 0) {
					group = "GLOBAL";
				}
				// Scope rules: LOCAL needs a server other than GLOBALVS, GROUP needs a group other
				// than GLOBAL, and GLOBAL needs exactly GLOBALVS and GLOBAL. For example, scope
				// GLOBAL with server VS1 is skipped.
				if (scope.equals("LOCAL") && "GLOBALVS".equals(serverE.getShortName())) {
					logErrors("Local scope property can not be added to GLOBALVS, skipping this property -> "
							+ shortName);
					return null;
				} else if (scope.equals("GROUP") && "GLOBAL".equals(group)) {
					logErrors("Group scope property can not be added to GLOBAL group, skipping this property -> "
							+ shortName);
					return null;
				} else if (scope.equals("GLOBAL") && !("GLOBALVS".equals(serverE.getShortName()) && group.equals("GLOBAL"))) {
					logErrors("Global scope property must have group as GLOBAL and virtual server as GLOBALVS, skipping this property -> "
							+ shortName);
					return null;
				}

				// Same format as getSystemPropKey, so a row naming an existing property reuses
				// that stored object.
				String key = shortName + '~' + scope + '~' + serverE.getShortName() + '~' + group;
				prop = (SystemPropertyC) stringProps.get(key);

				// Starts as a modification and switches to an addition only when no existing
				// property matches. It later labels the audit event and chooses which list the
				// property joins.
				String typeOfChange = "ModifyPropertyImported";
				if (prop == null) {
					prop = new SystemPropertyC();
					typeOfChange = "AddPropertyImported";
				}

				// New and existing properties both pass through registerObject, and the returned
				// reference is the one edited from here on.
				prop = (SystemPropertyC) getTransaction().registerObject(prop);

				prop.setServerGroup(group);
				prop.setVirtualServer(serverE);

				try {
					// If setting the named-entity attributes throws, the stack trace is printed
					// and only the short name is set, so the row still carries on.
					setNamedEntityAttributes(prop, props);
				} catch (Exception e) {
					e.printStackTrace();
					prop.setShortName(shortName);
				}

				// Metadata is matched by short name alone; with no match HashMap.get gives null,
				// and null is set.
				prop.setSystemPropertyMetaData((SystemPropertyMetaDataC) stringMetaDataProps.get(shortName));

				// scope has passed the check above, so it is non-empty here and is always applied.
				if (scope != null && !"".equals(scope)) {
					prop.setScope(scope);
				}
				prop.setStringValue(value);

				// For changes in addition/modification of property
				SystemPropertyAudit spa = AuditFactory.newSystemPropertyAuditEvent();
				// The audit event is registered in the same transaction as the property, so both
				// are ended together.
				SystemPropertyAudit spaReg = (SystemPropertyAudit) getTransaction().registerObject(spa);

				// For an empty value, the final value comes from the audit event's own system
				// property if it has one, and otherwise is an empty string.
				if (!"".equals(value)) {
					spaReg.setFinalValue(value);
				} else {
					spaReg.setFinalValue((spaReg.getSystemProperty() != null) ? spaReg.getSystemProperty()
							.getStringValue() : "");
				}
				spaReg.setTypeOfChange(typeOfChange);
				spaReg.setType("SystemProperty");
				// For auditing
				spaReg.setOwnerDescription(prop.getDescription());
				if (prop.getNamespace() != null) {
					spaReg.setOwnerNamespace(prop.getNamespace().getShortName());
				}
				spaReg.setOwnerStatus(String.valueOf(prop.getStatus()));

				spaReg.setPropOrJndiName(prop.getShortName());
				spaReg.setScope(prop.getScope());
				spaReg.setServerName(prop.getVirtualServer().getShortName());
				spaReg.setServerGroup(prop.getServerGroup());

				// This split decides which remote call, add or modify, each property goes to after
				// the file loads.
				if (typeOfChange.equals("ModifyPropertyImported")) {
					updatedProperties.add(prop);
				} else if (typeOfChange.equals("AddPropertyImported")) {
					newProperties.add(prop);
				}
			}
		} catch (Exception e) {
			// Any other failure is logged with the short name, and the row yields null.
			logError("Error processing string property " + shortName, e);
			prop = null;
		}
		return prop;
	}

	/**
	 * Loads the system property from CSV file
	 * 
	 * @param aFileName name of the CVS file
	 * 
	 * @return boolean True if successful, False if error.
	 */
	public boolean loadSystemProps4_0(String aFileName) {
		boolean passed = loadNewObjects("Type", aFileName, "loadSystemProp");
		// Remote functors are added only if every row loaded, and they are given the current
		// transaction.
		if (passed) {
			SystemPropertyUtilC.addRemoteFunctor("SYSTEM_PROP_ADD", newProperties, getTransaction());
			SystemPropertyUtilC.addRemoteFunctor("SYSTEM_PROP_MODIFY", updatedProperties, getTransaction());
		}
		return passed;
	}

	/**
	 * main method to import the System properties from properties CSV file.
	 * 
	 * @param args command line options
	 * 
	 */
	public static void main(String[] args) {
		SystemPropertyLoaderC loader = new SystemPropertyLoaderC();

		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading types", e);
		}
	}

	/**
	 * Logs the message as an error and also passes it, wrapped in a new Exception, to
	 * recordException.
	 */
	public void logErrors(String message) {
		log.error(message);
		recordException(message, new Exception(message));
	}

	/**
	 * Ends the transaction and commits or rolls back
	 * 
	 * @param passed Indicates whether transaction was succesful or not
	 */

	public void endTransaction(boolean passed) {
		// Commits on success and releases without committing on failure. transaction is cleared
		// only if that call returns normally; on an exception the error is logged, the transaction
		// released and the field left set, which load checks.
		try {
			if (passed) {
				getTransaction().commit();
			} else {
				log("transaction rolled back due to errors");
				getTransaction().release();
			}
			transaction = null;
		} catch (Exception e) {
			logError(e.toString());
			getTransaction().release();
		}
	}

	/**
	 * Checks for duplicate keys/shortnames
	 */
	protected boolean checkDuplicateKeys() {
		// Returns true whatever the rows hold.
		return true;
	}

	/**
	 * Gets the key to check for duplication
	 * 
	 * @param map Map of table values
	 * 
	 */
	protected String getKeyString(Map map) {
		// Builds the same key as loadSystemProp but copes with a null server and an unknown
		// server. For example, ShortName a, Scope LOCAL, unknown VirtualServer VS9 and a blank
		// group give "a~LOCAL~null~GLOBAL". servers must already be filled by preLoad.
		String shortName = (String) map.get("ShortName");
		String server = (String) map.get("VirtualServer");
		String group = (String) map.get("ServerGroup");
		String scope = (String) map.get("Scope");

		VirtualServer serverE;
		if (server == null || server.equals("")) {
			serverE = (VirtualServer) servers.get("GLOBALVS");

		} else {
			serverE = (VirtualServer) servers.get(server);
		}

		if (group == null || group.trim().length() == 0) {
			group = "GLOBAL";
		}
		String key = shortName + '~' + scope + '~' + (serverE == null ? null :serverE.getShortName()) + '~' + group;
		return key;
	}

}
