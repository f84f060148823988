package com.galtaren.dbms.loader;

import com.galtaren.finance.methodologyConfiguration.MethodologyConfigurationFactory;
import com.galtaren.finance.methodologyConfiguration.ModifierType;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * Class that imports <code>ModifierTypeC </code>instances into the database.
 */

public class ModifierTypeLoaderC extends FileLoaderC implements DataLoader {

	//Constants
	public static final String NAME = "Integral5 Modifier Type Loader";

	/**
	 * Creates a new ModifierTypeLoaderC object.
	 */
	public ModifierTypeLoaderC() {
		super(NAME);
	}

	/**
	 * Entry point.
	 */
	public boolean load(String aFileName) {
		boolean passed = true;
		startTransaction();
		passed &= loadModifierTypes4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	/**
	 * Loads ModifierTypes data from properties specified in the map. A null
	 * object is returned on failure conditions.
	 *
	 * @param aMap Cross reference map of Strings.
	 * @return Bootstrap object. <code>null</code> if error in creating the
	 *         object.
	 */
	public Object loadModifierType(HashMap aMap) {
		ModifierType mt = null;

		String shortName = (String) aMap.get("ShortName");
		String longName = (String) aMap.get("LongName");
		String description = (String) aMap.get("Description");
		String type = (String) aMap.get("Type");

		try {
			if (shortName != null) {
				// A record with a short name but no Type throws here and is logged; an
				// unrecognised Type leaves mt null, so nothing is registered.
				if (type.equals("AbsoluteModifierTypeC")) {
					mt = MethodologyConfigurationFactory
							.newAbsoluteModifierType();
				} else if (type.equals("AdditiveModifierTypeC")) {
					mt = MethodologyConfigurationFactory
							.newAdditiveModifierType();
				} else if (type.equals("MultiplicativeModifierTypeC")) {
					mt = MethodologyConfigurationFactory
							.newMultiplicativeModifierType();
				}
				// The short name is set before registration, matching the other loaders; the long
				// name and description are set on the registered copy.
				if (mt != null) {
					mt.setShortName(shortName);
					mt = (ModifierType) getTransaction().registerObject(mt);

					if (longName != null) {
						mt.setLongName(longName);
					}

					if (description != null) {
						mt.setDescription(description);
					}
				}
			}
		} catch (Exception exception) {
			logError("Error processing ModifierType " + shortName, exception);
			mt = null;
        }
		return mt;
	}

	/**
	 * Reads data from the specified file and imports it into the database.
	 *
	 * @param aFileName Name of the file to load from.
	 * @return <code>True</code> if the file was successfully loaded,
	 *         otherwise <code>false</code>.
	 *
	 */
	public boolean loadModifierTypes4_0(String aFileName) {
		// "loadModifierType" is the per-record method name resolved by name.
		return loadNewObjects("Modifier Types", aFileName, "loadModifierType");
	}

	/**
	 * Runs the loader with the given command-line options.
	 *
	 * @param args Command-line options.
	 */
	public static void main(String[] args) {
		ModifierTypeLoaderC loader = new ModifierTypeLoaderC();
		try {
		loader.setOptions(args);
		loader.run();
		} catch (Exception e) {
			loader.logError("Error loading modifier types", e);
		}
	}
}
