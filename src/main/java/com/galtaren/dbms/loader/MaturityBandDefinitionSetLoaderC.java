package com.galtaren.dbms.loader;

import com.galtaren.finance.maturityBand.MaturityBandDefinition;
import com.galtaren.finance.maturityBand.MaturityBandDefinitionSet;
import com.galtaren.finance.maturityBand.MaturityBandFactory;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;

import java.util.HashMap;

/**
 * Class that imports <code>MaturityBandDefinitionSetC </code>instances into the
 * database.
 */

public class MaturityBandDefinitionSetLoaderC extends FileLoaderC {

	//Constants
	public static final String NAME = "Integral5 Maturity Band Definition Set Loader";

	public MaturityBandDefinitionSetLoaderC() {
		super(NAME);
	}

	/**
	 * Entry point.
	 */
	public boolean load(String aFileName) {
		boolean passed = true;
		startTransaction();
		passed &= loadMaturityBandDefinitionSet4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	/**
	 * Loads MaturityBandDefinitionSets from the properties specified in the
	 * map. A null object is returned on failure conditions.
	 *
	 * @param aMap Cross reference map of Strings.
	 * @return Bootstrap object. <code>null</code> if error in creating the
	 *         object.
	 */
	public Object loadMaturityBandDefinitionSet(HashMap aMap) {
		MaturityBandDefinitionSet maturityBandDefinitionSet = null;

		try {
			maturityBandDefinitionSet = MaturityBandFactory
					.newMaturityBandDefinitionSet();

			String shortName = (String) aMap.get("ShortName");
			String longName = (String) aMap.get("LongName");
			String description = (String) aMap.get("Description");
			String type = (String) aMap.get("Type");

			// Without a short name nothing is registered and an empty, unnamed set is returned.
			if ((shortName != null) && (maturityBandDefinitionSet != null)) {
				maturityBandDefinitionSet.setShortName(shortName);
				maturityBandDefinitionSet = (MaturityBandDefinitionSet) getTransaction()
						.registerObject(maturityBandDefinitionSet);

				if (longName != null) {
					maturityBandDefinitionSet.setLongName(longName);
				}

				if (description != null) {
					maturityBandDefinitionSet.setDescription(description);
				}

				// Reads PERIOD1, PERIOD2, ... (e.g. "3M", "1Y") until an end marker
				int periodNo = 1;
				String period = ((String) aMap.get("PERIOD" + (periodNo++)))
						.trim().toUpperCase();

				while (!period.equals("END") && !period.equals("XXX")
						&& !period.equals("999")) {
					// Drops the unit letter: "3M" gives "3", and "M" alone gives "" and is skipped
					// without adding a band.
					String intString = period.substring(0, period.length() - 1);
					int value = 0;
					DatePeriod datePeriod = null;

					if (intString != null && !intString.equals("")) {
						// A non-numeric prefix such as "AM" throws NumberFormatException and fails
						// the whole set.
						value = Integer.parseInt(intString);

						// Arguments are years, months, days: "1Y" becomes (1,0,0), "3M" (0,3,0),
						// "10D" (0,0,10). Any other unit letter leaves datePeriod null, and no band
						// is added.
						if (period.endsWith("Y")) {
							datePeriod = DateTimeFactory.newDatePeriod(value,
									0, 0);
						} else if (period.endsWith("M")) {
							datePeriod = DateTimeFactory.newDatePeriod(0,
									value, 0);
						} else if (period.endsWith("D")) {
							datePeriod = DateTimeFactory.newDatePeriod(0, 0,
									value);
                        }

						if (datePeriod != null) {
							MaturityBandDefinition mbd = MaturityBandFactory
									.newMaturityBandDefinition();
							mbd.setDatePeriod(datePeriod);
							maturityBandDefinitionSet
									.addMaturityBandDefinition(mbd);
						}
					}

					period = ((String) aMap.get("PERIOD" + (periodNo++)))
							.trim().toUpperCase();
				}
			}
		} catch (Exception exception) {
			log(exception.toString());
			maturityBandDefinitionSet = null;
        }
		return maturityBandDefinitionSet;
	}

	/**
	 * Reads data from the specified file and imports it into the database.
	 *
	 * @param aFileName Name of the file to load from.
	 * @return <code>True</code> if the file was successfully loaded,
	 *         otherwise <code>false</code>.
	 *
	 */
	public boolean loadMaturityBandDefinitionSet4_0(String aFileName) {
		// "loadMaturityBandDefinitionSet" is the per-record method name resolved by name; keep it
		// in step with the method.
		return loadNewObjects("Maturity Band Set", aFileName,
				"loadMaturityBandDefinitionSet");
	}

	/**
	 * Runs the loader with the given command-line options.
	 *
	 * @param args Command-line options.
	 */
	public static void main(String[] args) {
		MaturityBandDefinitionSetLoaderC loader = new MaturityBandDefinitionSetLoaderC();
		try {
		loader.setOptions(args);
		loader.run();
		} catch (Exception e) {
			loader.logError("Error loading maturity band definition sets", e);
		}
	}

}
