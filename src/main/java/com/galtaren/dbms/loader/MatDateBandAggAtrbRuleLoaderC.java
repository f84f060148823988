package com.galtaren.dbms.loader;

import com.galtaren.finance.aggregationRule.MaturityDateBandAggregationAttributeRuleC;
import com.galtaren.finance.maturityBand.MaturityBandDefinitionSet;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.io.MissingComponentException;

import java.util.HashMap;
import java.util.Vector;

/**
 * Class that imports <code>MaturityDateBandAggregationAttributeRuleC
 * </code>instances into the database.
 */

public class MatDateBandAggAtrbRuleLoaderC extends FileLoaderC implements DataLoader {

	//Constants
	public static final String NAME = "Integral5 Maturity Date Band Aggregation Rule Loader";
	/**
	 * Key whose value is passed to Class.forName; the named class must be
	 * MaturityDateBandAggregationAttributeRuleC or a subclass, or the cast fails and the record
	 * yields null.
	 */
	public static final String CLASS_NAME_KEY = "Class";
	public static final String MAT_BAND_DEF_SET_KEY = "MaturityBandDefinitionSet";

	//Instance Variables
	private HashMap matBandDefSets;

	/**
	 * Creates a new MatDateBandAggAtrbRuleLoaderC object.
	 */
	public MatDateBandAggAtrbRuleLoaderC() {
		super(NAME);
	}

	/**
	 * Entry point.
	 */
	public boolean load(String aFileName) {
		boolean passed = true;
		startTransaction();
		// The definition sets are cached before the file is read so each record can resolve its
		// set by short name; reversing these two calls would leave the cache empty.
		passed &= loadMaturityBandDefinitionSets();
		passed &= loadMaturityDateBandAggregationAttributeRule4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	/**
	 * Initializes MaturityBandDefinitionSet references by reading from the
	 * database.
	 *
	 * @return <code>true</code> if references are initialized successfully,
	 *         false otherwise.
	 */
	protected boolean loadMaturityBandDefinitionSets() {
		// Rebuilt on every load so sets added since the previous run are seen; a duplicate short
		// name keeps only the last one read.
		matBandDefSets = new HashMap();
		Vector objs = getTransaction().readAllObjects(
				MaturityBandDefinitionSet.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			matBandDefSets.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * Loads MaturityDateBandAggregationAttributeRuleS data from properties
	 * specified in the map. A null object is returned on failure conditions.
	 *
	 * @param aMap Cross reference map of Strings.
	 * @return Bootstrap object. <code>null</code> if error in creating the
	 *         object.
	 */
	public Object loadMaturityDateBandAggregationAttributeRule(HashMap aMap) {
		MaturityDateBandAggregationAttributeRuleC matDateBandAggAtrbRule = null;
		String classNameKey = (String) aMap.get(CLASS_NAME_KEY);
		String shortNameKey = (String) aMap.get("ShortName");
		String matBandDefSetKey = (String) aMap.get(MAT_BAND_DEF_SET_KEY);

		try {
			Class c = Class.forName(classNameKey);
			matDateBandAggAtrbRule = (MaturityDateBandAggregationAttributeRuleC) c
					.newInstance();
			if (matDateBandAggAtrbRule != null) {
				// Later setters run on the registered copy returned here, so the object must be
				// reassigned before any attribute is set.
				matDateBandAggAtrbRule = (MaturityDateBandAggregationAttributeRuleC) getTransaction()
						.registerObject(matDateBandAggAtrbRule);
				setNamedEntityAttributes(matDateBandAggAtrbRule, aMap);

				// The rule is registered before the set reference is checked, so a missing or
				// unknown set still leaves a registered object behind even though null is
				// returned.
				if (matBandDefSetKey == null) {
					matDateBandAggAtrbRule = null;
					throw new MissingComponentException(
							"MaturityDateBandAggregationAttributeRule information",
							shortNameKey);
				} else {
					MaturityBandDefinitionSet matBandDefSet = (MaturityBandDefinitionSet) matBandDefSets
							.get(matBandDefSetKey);
					if (matBandDefSet == null) {
						matDateBandAggAtrbRule = null;
						throw new MissingComponentException(
								"MaturityDateBandAggregationAttributeRule information",
								shortNameKey);
					} else {
						matDateBandAggAtrbRule.setMaturityBandDefinitionSet(matBandDefSet);
					}
				}
			}
		} catch (Exception exception) {
			log(exception.toString());
			matDateBandAggAtrbRule = null;
        }
		return matDateBandAggAtrbRule;
	}

	/**
	 * Reads data from the specified file and imports it into the database.
	 *
	 * @param aFileName Name of the file to load from.
	 * @return <code>True</code> if the file was successfully loaded,
	 *         otherwise <code>false</code>.
	 *
	 */
	public boolean loadMaturityDateBandAggregationAttributeRule4_0(String aFileName) {
		// The third argument is the name of the per-record method, looked up by name, so renaming
		// loadMaturityDateBandAggregationAttributeRule breaks loading.
		return loadNewObjects("MatDateBandAggAtrbRules", aFileName,
				"loadMaturityDateBandAggregationAttributeRule");
	}

	/**
	 * Runs the loader with the given command-line options.
	 *
	 * @param args Command-line options.
	 */
	public static void main(String[] args) {
		MatDateBandAggAtrbRuleLoaderC loader = new MatDateBandAggAtrbRuleLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading maturity date band aggregation attribute rules", e);
		}

	}
}
