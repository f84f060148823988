package com.galtaren.dbms.loader;

import com.galtaren.finance.price.spread.PriceSpreadClassification;
import com.galtaren.finance.price.spread.PriceSpreadClassificationC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loader used to load Integral 5 Price Spread Classification data.
 */
public class PriceSpreadClassificationLoaderC extends FileLoaderC
	implements DataLoader {

	public static final String NAME = "Integral5 PriceSpreadClassification Loader";

	/**
	 * Short name to classification, filled from the database before the file is read; nothing in
	 * this class reads it back.
	 */
	private HashMap clsfs;

	// C O N S T R U C T O R S   &   M E T H O D S

	/**
	* Constructor of the class.
	*/
	public PriceSpreadClassificationLoaderC() {
		super(PriceSpreadClassificationLoaderC.NAME);
	}

	/**
	* Loads the specified file data into the target database.
	* @param aFileName the file specification of the XML loader file.
	* @return a boolean value of true if no errors on loading otherwise false.
	*/
	public boolean load(String aFileName) {

		// Set the success flag
		boolean passed = true;

		startTransaction();

		// Always adds true, so only the file load can clear the flag.
		passed &= loadPriceSpreadClassifications();

		passed &= loadPriceSpreadClassifications4_0(aFileName);

		// One transaction covers the reference read and every element in the file, so a false flag
		// ends it with passed set to false.
		endTransaction(passed);

		// Return if no errors on loading otherwise indicate problem
		return passed;
	}
	public Object loadPriceSpreadClassification(HashMap props)
	{
		PriceSpreadClassification pricingClassification = null;
		// Elements without a ShortName are skipped and yield null instead of an object.
		String shortName = (String)props.get("ShortName");

		try {
			if(shortName != null) {

				pricingClassification = new PriceSpreadClassificationC();
				// The registered copy returned by the transaction is the one edited afterwards, so
				// attributes land on the object that gets written.
				pricingClassification = (PriceSpreadClassification)
					getTransaction().registerObject(pricingClassification);
				setNamedEntityAttributes(pricingClassification, props);
			}
		}
		catch (Exception e)
		{
		    logError("Error processing pricingClassification "+shortName, e);
		    // Any failure for one element is logged and turned into a null result rather than
		    // stopping the file.
		    pricingClassification = null;
		}
		return pricingClassification;
	}

	public boolean loadPriceSpreadClassifications4_0(String aFileName)
	{
		// The callback is invoked by name for each loaded element
		return loadNewObjects("PriceSpreadClassification", aFileName, "loadPriceSpreadClassification");
	}

	protected boolean loadPriceSpreadClassifications(){

		clsfs = new HashMap();

		Vector objs = getTransaction().readAllObjects(PriceSpreadClassification.class);

		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			clsfs.put(ne.getShortName(), ne);
        }

		return true;
	}

	/**
	* Launch function for the Price Spread Classification loader application from the command line.
	* @param args the command line switches.
	*/
	public static void main(String[] args) {

		// Create the loader application object
		PriceSpreadClassificationLoaderC loader = new PriceSpreadClassificationLoaderC();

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
