package com.galtaren.dbms.loader;

import com.galtaren.finance.methodologyConfiguration.MethodologyConfiguration;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfigurationFactory;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfigurationSet;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.io.MissingComponentException;

import java.util.HashMap;
import java.util.Vector;

/**
 * Class that imports <code>MethodologyConfigurationSet</code> instances into
 * the database.
 */
public class MethodologyConfigurationSetLoaderC extends FileLoaderC {
	private static final String NAME = "Integral5 Methodololgy Configuration Set Loader";
	/**
	 * Filled by loadMethodologyConfigurations before the file is read; lookups in
	 * getMethodologyConfiguration rely on that order.
	 */
	protected HashMap methodologyConfigurations = new HashMap();

	/**
	 * Creates a new MethodologyConfigurationSetLoaderC object.
	 */
	public MethodologyConfigurationSetLoaderC() {
		super(NAME);
    }

    /**
     * Looks up the methodology configuration named by the "MethConfig" entry.
     *
     * @param aMap properties of the record being loaded
     *
     * @return the matching methodology configuration
     *
     * @throws MissingComponentException if the entry is missing or unknown
     */
	public MethodologyConfiguration getMethodologyConfiguration(HashMap aMap)
			throws MissingComponentException {
		String key = (String) aMap.get("MethConfig");
		// Both an absent "MethConfig" entry and an unknown short name raise the same exception.
		if (key != null
				&& methodologyConfigurations.containsKey(key)) {
			return (MethodologyConfiguration) methodologyConfigurations
					.get(key);
		} else {
			throw new MissingComponentException("Methodology Configuration",
					"MethodologyConfiguration Set");
		}
    }

    /**
     * Entry point.
     *
     * @param aFileName the file to read
     *
     * @return <code>true</code> on success, otherwise <code>false</code>
     */
	public boolean load(String aFileName) {
		boolean passed = true;
		startTransaction();
		// Configurations must be cached first, since each set record resolves its configuration
		// from this cache.
		passed &= loadMethodologyConfigurations();
		passed &= loadConfigurationMethodologySet4_0(aFileName);
		endTransaction(passed);
		return passed;
    }

    /**
     * Reads data from the specified file and imports it into the database.
     *
     * @param aFileName the file to read
     *
     * @return <code>true</code> if the file was successfully loaded
     */
	public boolean loadConfigurationMethodologySet4_0(String aFileName) {
		// "loadMethConfigSet" names the per-record method, which is looked up by name.
		return loadNewObjects("MethodologyConfigurationSet", aFileName,
				"loadMethConfigSet");
    }

    /**
     * Loads a methodology configuration set from the properties in the map.
     *
     * @param aMap properties of the record being loaded
     *
     * @return the loaded set, or <code>null</code> if no short name is given or
     *         the configuration cannot be resolved
     */
	public Object loadMethConfigSet(HashMap aMap) {
		MethodologyConfigurationSet methConfigSet = null;
		String shortName = (String) aMap.get("ShortName");

		try {
			if (shortName != null) {
				MethodologyConfiguration methConfig = getMethodologyConfiguration(aMap);
				methConfigSet = MethodologyConfigurationFactory
						.newMethodologyConfigurationSet();
				methConfigSet = (MethodologyConfigurationSet) getTransaction()
						.registerObject(methConfigSet);
                setNamedEntityAttributes(methConfigSet, aMap);
				// The configuration is resolved before the set is created, so a failed lookup
				// registers nothing and null is returned.
				methConfigSet.addMethodologyConfiguration(methConfig);
			}
		} catch (Exception exception) {
            logError("Error loading methodology configuration set", exception);
        }
		return methConfigSet;
	}

    /**
     * Reads all methodology configurations from the database, keyed by short
     * name.
     *
     * @return <code>true</code>
     */
	protected boolean loadMethodologyConfigurations() {
		Vector objs = getTransaction().readAllObjects(
				MethodologyConfiguration.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			// Keyed by short name; duplicates keep the last one read. The map is created at
			// construction and is not cleared between loads.
			methodologyConfigurations.put(ne.getShortName(), ne);
		}
		return true;
    }

    /**
     * Runs the loader with the given command-line options.
     *
     * @param args Command-line options.
     */
	public static void main(String[] args) {
		MethodologyConfigurationSetLoaderC loader = new MethodologyConfigurationSetLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading methodology configuration set", e);
		}

	}
}
