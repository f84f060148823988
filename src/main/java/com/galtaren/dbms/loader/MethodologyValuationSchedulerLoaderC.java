package com.galtaren.dbms.loader;

import com.galtaren.finance.methodologyValuation.MethodologyValuationFactory;
import com.galtaren.finance.methodologyValuation.MethodologyValuationScheduler;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * Class that imports <code>MethodologyValuationScheduler</code> instances
 * into the database.
 */
public class MethodologyValuationSchedulerLoaderC extends FileLoaderC
		implements DataLoader {

	//Constants
	public static final String NAME = "Integral5 Methodology Valuation Loader C";

	/**
	 * Property key, spaces included, for the value passed to setMaximumNumberOfValuationThreads.
	 */
	public static final String MAX_NUMBER_RUNS = "Max Number Runs";

	/**
	 * Property key, spaces included, for the value passed to setMaximumNumberOfRequestsPerUser.
	 */
	public static final String MAX_REQUESTS_PER_USER = "Max Requests Per User";

	/**
	 * Creates a new MethodologyValuationSchedulerLoaderC object.
	 */
	public MethodologyValuationSchedulerLoaderC() {
		super(NAME);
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
		passed &= loadMethodologyValuationScheduler4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	/**
	 * Loads MethodologyValuationScheduler data from properties specified in the map.
	 * A null object is returned on failure conditions.
	 *
	 * @param aMap properties of the record being loaded
	 *
	 * @return Bootstrap object. <code>null</code> if error in creating the
	 *         object.
	 */
	public Object loadMethodologyValuationScheduler(HashMap aMap) {
		MethodologyValuationScheduler mt = null;

		String shortName = (String) aMap.get("ShortName");
		String longName = (String) aMap.get("LongName");
		String description = (String) aMap.get("Description");
		String maxRuns = (String) aMap.get(MAX_NUMBER_RUNS);
		String maxUserRuns = (String) aMap.get(MAX_REQUESTS_PER_USER);

		try {
			if (shortName != null) {
				mt = MethodologyValuationFactory
						.newMethodologyValuationScheduler();
				mt.setShortName(shortName);
				// Attributes are set on the registered copy returned here, so the reassignment
				// must come first.
				mt = (MethodologyValuationScheduler) getTransaction()
						.registerObject(mt);

				if (longName != null) {
					mt.setLongName(longName);
				}

				if (description != null) {
					mt.setDescription(description);
				}

				// Both limits are required: a missing or non-numeric value throws, and the record
				// returns null even though the object has already been registered.
				mt.setMaximumNumberOfValuationThreads(Integer
						.parseInt(maxRuns));
				mt.setMaximumNumberOfRequestsPerUser(Integer
						.parseInt(maxUserRuns));
			}
		} catch (Exception exception) {
			logError("Error processing MethodologyValuationScheduler "
					+ shortName, exception);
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
	public boolean loadMethodologyValuationScheduler4_0(String aFileName) {
		// "loadMethodologyValuationScheduler" is the per-record method name resolved by name.
		return loadNewObjects("Methodolgy Valuation Scheduler", aFileName,
				"loadMethodologyValuationScheduler");
	}

	/**
	 * Runs the loader with the given command-line options.
	 *
	 * @param args Command-line options.
	 */
	public static void main(String[] args) {
		MethodologyValuationSchedulerLoaderC loader = new MethodologyValuationSchedulerLoaderC();
		try {
		loader.setOptions(args);
		loader.run();
		} catch (Exception e) {
			loader.logError("Error loading methodology valuation schedulers", e);
		}
	}
}
