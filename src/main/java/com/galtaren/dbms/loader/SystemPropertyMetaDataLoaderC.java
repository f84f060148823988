/*
 * Imports system property metadata from a file, creating, updating or deleting one metadata record
 * per row inside a single transaction. load first maps existing records by short name.
 * loadNewObjects then passes each row to loadSystemPropMetaData, which uses that map to choose
 * between reusing a record and creating one. A short name starting with "-" marks the row as a
 * delete of the existing record. Several text columns have '~' replaced by ',' before storing, and
 * load reports success only if every step passed and the transaction was cleared.
 */
package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.property.SystemPropertyMetaDataC;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class SystemPropertyMetaDataLoaderC extends FileLoaderC implements DataLoader {
	public static final String NAME = "Integral5 System Property Meta Data Loader";
	public static final String DESCRIPTION_META_DATA_KEY = "Description";
	public static final String SERVER_TYPE_KEY = "ServerType";
	public static final String REQUIRES_RESTART_KEY = "RequiresRestart";
	public static final String VALID_VALUES_KEY = "ValidValues";
	public static final String DEFAULT_VALUE_KEY = "Default";
	public static final String VALIDATION_INFO_KEY = "ValidationInfo";
	public static final String AVAILABLE_SINCE_KEY = "AvailableSince";
	public static final String EXAMPLES_KEY = "Examples";
	/**
	 * For example, "-timeout" asks for the stored record timeout to be deleted.
	 */
	private static final String delSystemPropMetaDataPrefix = "-";

	private HashMap stringMetaDataProps;
	/**
	 * Filled by logErrors and keyed by message text in insertion order, so a repeated message is
	 * stored once.
	 */
	private Map exceptionMessages = new LinkedHashMap(5);

	public SystemPropertyMetaDataLoaderC() {
		super(NAME);
	}

	/**
	 * Load the file data into the database.
	 * 
	 * @param aFileName The name of the file with the data to load.
	 * @return boolean True if successful, False if error.
	 */
	public boolean load(String aFileName) {
		boolean passed = true;

		startTransaction();
		passed &= loadSystemPropsMetaData();
		passed &= loadSystemPropsMetaData4_0(aFileName);
		endTransaction(passed);
		// transaction is set to null only when endTransaction finishes without an exception;
		// otherwise load returns false.
		passed &= transaction == null;

		return passed;
	}

	protected boolean loadSystemPropsMetaData() {
		// Rebuilt at the start of each load, before any row is read.
		stringMetaDataProps = new HashMap();
		Vector objs = getTransaction().readAllObjects(SystemPropertyMetaDataC.class);

		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			stringMetaDataProps.put(ne.getShortName(), ne);
		}
		return true;
	}

	public Object loadSystemPropMetaData(HashMap props) {
		SystemPropertyMetaDataC propMd = null;
		String shortName = (String) props.get("ShortName");
		String metaDataDesc = (String) props.get(DESCRIPTION_META_DATA_KEY);
		String serverType = (String) props.get(SERVER_TYPE_KEY);
		String requiresRestart = (String) props.get(REQUIRES_RESTART_KEY);
		String validValues = (String) props.get(VALID_VALUES_KEY);
		String defaultValue = (String) props.get(DEFAULT_VALUE_KEY);
		String validationInfo = (String) props.get(VALIDATION_INFO_KEY);
		String availableSince = (String) props.get(AVAILABLE_SINCE_KEY);
		String examples = (String) props.get(EXAMPLES_KEY);
		boolean isDelete = false;
		
		try {
			if (shortName != null) {
				// Only the first character is removed: "-timeout" becomes "timeout" and the row
				// becomes a delete.
				if (shortName.startsWith(delSystemPropMetaDataPrefix)) {
					shortName = shortName.substring(1);
					isDelete = true;
					log.info("Deleting SystemProperty Meta data : " + shortName);
				}

				propMd = (SystemPropertyMetaDataC) stringMetaDataProps.get(shortName);
				if (propMd == null) {
					// Asking to delete a record that is not in the map logs an error, and the row
					// yields null.
					if (isDelete) {
						this
								.logErrors(new StringBuilder("System property meta data " + shortName
										+ " does not exists in DB. It can not be deleted").toString());
						return null;
					} else {
						propMd = new SystemPropertyMetaDataC();
					}
				}
				if (isDelete) {
					// A delete returns before registration and attribute setting, so the row's
					// other columns are ignored.
					getTransaction().deleteObject(propMd);
					return propMd;
				}
				propMd = (SystemPropertyMetaDataC) getTransaction().registerObject(propMd);

				try {
					setNamedEntityAttributes(propMd, props);
					// Each '~' in the stored short name becomes ','; for example, a~b becomes a,b.
					propMd.setShortName(propMd.getShortName().replace('~', ','));
				} catch (Exception e) {
					e.printStackTrace();
					System.out
							.println("May be shortname had illegal characters in shortname or longer in size - so named entity did nto set. \n Lets try again");
					// If the attributes fail, the short name from the row is set as read, without
					// the '~' replacement.
					propMd.setShortName(shortName);

				}
				// If every metadata column is empty or absent, the record is returned with only
				// its named-entity attributes set.
				if ((metaDataDesc == null || "".equals(metaDataDesc)) && (serverType == null || "".equals(serverType))
						&& (requiresRestart == null || "".equals(requiresRestart))
						&& (validValues == null || "".equals(validValues))
						&& (defaultValue == null || "".equals(defaultValue))
						&& (availableSince == null || "".equals(availableSince))
						&& (examples == null || "".equals(examples))
						&& (validationInfo == null || "".equals(validationInfo))) { return propMd; }

				// Each column is applied only when it is non-empty, so an empty cell keeps an
				// updated record's current value. Description, valid values, default and examples
				// get '~' turned into ','; the rest are stored as given.
				if (metaDataDesc != null && !"".equals(metaDataDesc)) {
					propMd.setDescription(metaDataDesc.replace('~', ','));
				}
				if (serverType != null && !"".equals(serverType)) {
					propMd.setServerType(serverType);
				}

				if (requiresRestart != null && !"".equals(requiresRestart)) {
					propMd.setRequiresRestart(requiresRestart);
				}

				if (validValues != null && !"".equals(validValues)) {
					propMd.setValidValues(validValues.replace('~', ','));
				}

				if (defaultValue != null && !"".equals(defaultValue)) {
					propMd.setDefaultValue(defaultValue.replace('~', ','));
				}

				if (validationInfo != null && !"".equals(validationInfo)) {
					propMd.setValidationInfo(validationInfo);
				}

				if (availableSince != null && !"".equals(availableSince)) {
					propMd.setAvailableSince(availableSince);
				}

				if (examples != null && !"".equals(examples)) {
					propMd.setExample(examples.replace('~', ','));
				}

			}
		} catch (Exception e) {
			logError("Error processing string property " + shortName, e);
			propMd = null;
		}
		return propMd;
	}

	public void logErrors(String message) {
		log.error(message);
		// The message is stored in exceptionMessages.
		exceptionMessages.put(message, new Exception(message));
	}

	public boolean loadSystemPropsMetaData4_0(String aFileName) {
		// The third argument must match the per-row method's name exactly.
		return loadNewObjects("Type", aFileName, "loadSystemPropMetaData");
	}

	/**
	 * main method to import the SystemPropMetaData from CSV file.
	 * 
	 * @param args command line options
	 * 
	 */
	public static void main(String[] args) {
		SystemPropertyMetaDataLoaderC loader = new SystemPropertyMetaDataLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading types", e);
		}
	}

	/**
	 * Ends the transaction and commits or rolls back.
	 * 
	 * @param passed Indicates whether transaction was succesful or not.
	 */
	public void endTransaction(boolean passed) {
		// Commits on success and releases otherwise. transaction is cleared only if that call
		// returns normally; if it throws, the error is logged, the transaction released and the
		// field left set, which load checks.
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
}
