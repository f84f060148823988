/*
 * Loads statistical-data-map classifications from a file into the database inside one transaction.
 * load opens the transaction and passes the file to the inherited loadNewObjects, naming
 * loadStatisticalDataMapClsf as the per-row method. It then closes the transaction with the
 * combined result. Each row arrives as a map of column names to strings. A row without a ShortName
 * registers nothing, and main sets options from the command line before running the loader.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.statisticalData.StatisticalDataFactory;
import com.galtaren.finance.statisticalData.StatisticalDataMapClassification;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

public class StatisticalDataMapClassificationLoaderC extends FileLoaderC implements DataLoader {
	public static final String NAME = "Integral5 StatisticalDataMap Classification Loader";

	public StatisticalDataMapClassificationLoaderC() {
		super(NAME);
	}

	/**
	 * Load the file data into the database
	 * 
	 * @param aFileName The name of the file with the data to load.
	 * @return boolean True if successful, False if error.
	 */
	public boolean load(String aFileName) {
		boolean passed = true;

		startTransaction();
		// passed starts true, so the &= keeps exactly the result of this one step; any further
		// step chained the same way would make a single failure fail the whole load.
		passed &= loadStatisticalDataMapClassifications4_0(aFileName);
		endTransaction(passed);

		return passed;
	}

	public boolean loadStatisticalDataMapClassifications4_0(String aFileName) {
		// The third argument must match the name of the per-row method below, so renaming that
		// method means changing this string too.
		return loadNewObjects("StatDataMap Classifications", aFileName, "loadStatisticalDataMapClsf");
	}

	public Object loadStatisticalDataMapClsf(HashMap props) {
		StatisticalDataMapClassification clsf = null;
		String shortName = (String) props.get("ShortName");
		String longName = (String) props.get("LongName");
		String description = (String) props.get("Description");

		try {
			if (shortName != null) {
				clsf = StatisticalDataFactory.newStatisticalDataMapClassification();
				// The reference returned by registerObject replaces the new instance, and the
				// attributes are set on that returned reference.
				clsf = (StatisticalDataMapClassification) getTransaction().registerObject(clsf);
				setNamedEntityAttributes(clsf, props);
			}
		} catch (Exception e) {
			logError("Error processing StatisticalDataMapClassification " + shortName, e);
			// Any failure while creating or filling the row is logged with its short name, and the
			// row yields null.
			clsf = null;
		}
		return clsf;
	}

	public static void main(String[] args) {
		StatisticalDataMapClassificationLoaderC loader = new StatisticalDataMapClassificationLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading statistical data map classifications", e);
		}
	}
}
