package com.galtaren.dbms.loader;

import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loader used to load Integral 5 Pricing Data Map data.
 */
public class PricingDataMapLoaderC extends FileLoaderC
	implements DataLoader {

	public static final String NAME = "Integral5 PricingDataMap Loader";
	public static final String PARENT_KEY = "Parent";
	public static final String TYPE_KEY = "Type";

	private HashMap maps;

	/**
	* Constructor of the class.
	*/
	public PricingDataMapLoaderC() {
		super(PricingDataMapLoaderC.NAME);
	}

	/**
	 * Loads the specified file data into the target database.
	 *
	 * @param aFileName File spec of the XML loader file.
	 *
	 * @return boolean value of true if no errors on loading otherwise false.
	 *
	 * @see com.galtaren.system.io.DataLoader#load(String)
	 */
	public boolean load(String aFileName) {

		boolean passed = true;

		startTransaction();

		// Load the existing pricing data maps that are used in the loading of
		// pricing data maps
		passed &= loadExistingPricingDataMaps();

		passed &= loadPricingDataMap4_0(aFileName);

		endTransaction(passed);

		// Return if no errors on loading otherwise indicate problem
		return passed;
	}

	/**
	 * Loads the pricingDataMap reference data.
	 *
	 * @return always true.
	 */
	protected boolean loadExistingPricingDataMaps() {

		// Hold the pricing data maps in a hash map for use in processing
		maps = new HashMap();

		Vector objs = getTransaction().readAllObjects(PricingDataMap.class);

		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			maps.put(ne.getShortName(), ne);
        }

		return true;
	}

	/**
	 * Loads a PricingDataMap.  Note that this implementation requires that the
	 * Pricing Data Maps be created in order of dependency.  I.e. a ParentPricing
	 * data Map must always be loaded prior to any child Pricing Data Maps that
	 * need to be associated with the parent.
	 *
	 * @param props the properties used to load the pricing data map
	 *
	 * @return the pricing data map that has been created or updated, or null
	 *            if not loaded successfully.
	 */
	public Object loadPricingDataMap(HashMap props) {

		PricingDataMap pricingDataMap = null;
		String shortName = (String)props.get("ShortName");
		String longName = (String)props.get("LongName");
		String parent = (String)props.get(PARENT_KEY);

		try {
			if(shortName != null) {

				// A map seen earlier, in the database or in this file, is reused; a duplicate
				// short name in the file updates the same object.
				if (maps.containsKey(shortName) ) {

					pricingDataMap = (PricingDataMap)maps.get(shortName);
				}
				else{
					pricingDataMap = newPricingDataMap(props);
					pricingDataMap = (PricingDataMap)
							getTransaction().registerObject(pricingDataMap);
					// Adding new maps to the lookup is what lets later elements in the same file
					// name them as parent.
					maps.put(shortName, pricingDataMap);
				}

				setNamedEntityAttributes(pricingDataMap, props);

				// A parent not yet in the lookup is ignored silently, so parents must come earlier
				// in the file.
				if (parent != null && maps.containsKey(parent)) {
					pricingDataMap.setParentPricingDataMap(
							(PricingDataMap)maps.get(parent));
				}
			}

		}
		catch (Exception e)	{
		    logError("Error processing PricingDataMap "+shortName, e);
		    // A failing element is logged and returns null; a map already registered before the
		    // failure stays registered.
		    pricingDataMap = null;
		}

		return pricingDataMap;
	}

	/**
	 * Loads the PricingDataMaps that exist in an XML file.
	 *
	 * @param aFileName fileName file spec to the XML file.
	 *
	 * @return false if the loading of the file fails; true otherwise.
	 */
	public boolean loadPricingDataMap4_0(String aFileName)
	{
		// The callback is invoked by name for each loaded element
		return loadNewObjects("PricingDataMap", aFileName, "loadPricingDataMap");
	}

	/**
	 * Returns a new Pricing Data Map class based on the properties passed in.
	 *
	 * @param props the list of properties that indicates what type of
	 *        pricing data map to return.
	 *
	 * @return a new Pricing Data Map class based on the properties passed in.
	 */
	public PricingDataMap newPricingDataMap(HashMap props) {
		// A missing Type key throws NullPointerException here; any Type other than the
		// case-sensitive "Smart" gives a plain map.
		if (props.get(TYPE_KEY).equals("Smart")){
			return PricingFactory.newSmartPricingDataMap();
		} else {
			return PricingFactory.newPricingDataMap();
		}
	}

	/**
	 * Launch function for the pricing data map loader application from the command line.
	 * @param args the command line switches.
	 */
	public static void main(String[] args) {

		// Create the loader application object
		PricingDataMapLoaderC loader = new PricingDataMapLoaderC();

		try {
			// Set the options
			loader.setOptions(args);

			// Run the loader application
			loader.run();
		}
		catch (Exception e) {
			loader.logError("Error loading pricing data maps", e);
		}
	}
}
