package com.galtaren.dbms.loader;

import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingFactory;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loader used to load Integral 5 Pricing Classification data.
 */
public class PricingClassificationLoaderC extends FileLoaderC
	implements DataLoader {

	public static final String NAME = "Integral5 PricingClassification Loader";
	public static final String PRICING_MODEL_KEY = "Pricing Model";
	public static final String PRICING_DATA_MAP_KEY = "Pricing Data Map";

	private HashMap pricingModels;
	private HashMap pricingDataMaps;

	// C O N S T R U C T O R S   &   M E T H O D S

	/**
	* Constructor of the class.
	*/
	public PricingClassificationLoaderC() {
		super(PricingClassificationLoaderC.NAME);
	}

	/**
	* Loads the specified file data into the target database.
	* @param aFileName the file specification of the XML loader file.
	* @return a boolean value of true if no errors on loading otherwise false.
	* @see com.galtaren.system.io.DataLoader#load(String)
	*/
	public boolean load(String aFileName) {

		// Set the success flag
		boolean passed = true;

		startTransaction();

		// The model and data map lookups must be filled before the file is read, because each
		// classification resolves its references through them.
		passed &= loadPricingModel();

		passed &= loadPricingDataMap();

		// Only this step can return false; the two reference reads always return true.
		passed &= loadPricingClassifications4_0(aFileName);

		endTransaction(passed);

		// Return if no errors on loading otherwise indicate problem
		return passed;
	}

	public Object loadPricingClassification(HashMap props){

		PricingClassification pricingClassification = null;

		String shortName = (String)props.get("ShortName");
		// Model and data map are given by short name and resolved against what already exists in
		// the database.
		String pricingModel = (String)props.get(PRICING_MODEL_KEY);
		String pricingDataMap = (String)props.get(PRICING_DATA_MAP_KEY);

		try {

			if(shortName != null) {

				pricingClassification = PricingFactory.newPricingClassification();
				// Attributes are set on the registered copy, not the fresh factory object.
				pricingClassification = (PricingClassification)
					getTransaction().registerObject(pricingClassification);
				setNamedEntityAttributes(pricingClassification, props);

				PricingModel pricingModelE = (PricingModel)pricingModels.get(pricingModel);
				// An unknown or absent model name leaves the model unset without an error.
				if (pricingModelE != null)
					pricingClassification.setPricingModel(pricingModelE);

				PricingDataMap pricingDataMapE = (PricingDataMap)pricingDataMaps.get(pricingDataMap);
				// An unknown or absent data map name likewise leaves it unset.
				if (pricingDataMapE != null)
					pricingClassification.setPricingDataMap(pricingDataMapE);

			}

		}
		catch (Exception e)	{

		    logError("Error processing pricingClassification "+shortName, e);
		    // A failed element is logged and returns null so the rest of the file still loads.
		    pricingClassification = null;
		}

		return pricingClassification;
	}

	public boolean loadPricingClassifications4_0(String aFileName){
		// The callback is invoked by name for each loaded element
		return loadNewObjects("PricingClassification", aFileName, "loadPricingClassification");
	}

	protected boolean loadPricingDataMap(){

		pricingDataMaps = new HashMap();

		Vector objs = getTransaction().readAllObjects(PricingDataMap.class);

		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			// Keys are short names; two data maps sharing a short name leave only the last one
			// read.
			pricingDataMaps.put(ne.getShortName(), ne);
        }

		return true;
	}

	protected boolean loadPricingModel(){

		pricingModels = new HashMap();

		Vector objs = getTransaction().readAllObjects(PricingModel.class);

		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			pricingModels.put(ne.getShortName(), ne);
        }

		return true;
	}
	/**
	* Launch function for the Pricing Classification loader application from the command line.
	* @param args the command line switches.
	*/
	public static void main(String[] args) {

		// Create the loader application object
		PricingClassificationLoaderC loader = new PricingClassificationLoaderC();

		try {
			// Set the options
			loader.setOptions(args);

			// Run the loader application
			loader.run();
		}
		catch (Exception e) {
			loader.logError("Error loading pricing classifications", e);
		}
	}
}
