package com.galtaren.dbms.loader;

import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.interestRateIndex.InterestRateIndexFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class is used to load the InterestRateIndexClassifications to the database.
 *
 */
public class InterestRateIndexClassificationLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5 Interest Rate Index Classification Loader";

	/**
	 * This map also receives newly created objects, so repeated short names in the file map to one
	 * object.
	 */
	private HashMap existingInterestRateIndexClassifications = new HashMap();

	/**
	 * Construct this object 
	 * 
	 */
	public InterestRateIndexClassificationLoaderC()
	{
		super(NAME);
	}

	/**
	 * load the InterestRateIndexClassifications
	 * 
	 * @param aFileName is the source data file name
	 * @return true if successful
	 */
	@Override
	public boolean load(String aFileName)
	{
		boolean passed = true;

		// Existing classifications are read before the file so rows can reuse them by short name.
		startTransaction();

		// pre-load the existing InterestRateIndexClassifications
		passed &= loadExistingInterestRateIndexClassifications();

		// load interest rate index classifications
		passed &= loadInterestRateIndexClassifications4_0(aFileName);

		endTransaction(passed);
		return passed;
	}

	/**
	 * pre-load the previously existing interest rate index classifications into a variable. 
	 * 
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected boolean loadExistingInterestRateIndexClassifications()
	{
		Vector objs = getTransaction().readAllObjects(InterestRateIndexClassification.class);
		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity)objs.elementAt(i);
			existingInterestRateIndexClassifications.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * load one interest rate index classification into the dbms. 
	 * 
	 * @param props contains the initialization parameters (column values) for InterestRateIndexClassification
	 * @return the classification or null
	 */
	public Object loadInterestRateIndexClassification(HashMap props)
	{
		InterestRateIndexClassification clsf = null;
		String shortName = (String)props.get("ShortName");
		String longName = (String)props.get("LongName");
		String description = (String)props.get("Description");
		try
		{
			// A missing or empty short name yields null without logging an error.
			if (shortName != null && shortName.length() > 0)
			{
				if (existingInterestRateIndexClassifications.get(shortName) != null)
				{
					clsf = (InterestRateIndexClassification)existingInterestRateIndexClassifications.get(shortName);
				}
				else
				{
					clsf = InterestRateIndexFactory.newInterestRateIndexClassification();
					// The short name is not set here; setNamedEntityAttributes applies it and the
					// other columns from props.
					clsf = (InterestRateIndexClassification)getTransaction().registerObject(clsf);
					existingInterestRateIndexClassifications.put(shortName, clsf);
				}
				setNamedEntityAttributes(clsf, props);
			}
		}
		catch (Exception e)
		{
			logError("Error processing InterestRateIndexClassification " + shortName, e);
			clsf = null;
		}
		return clsf;
	}

	/**
	 * load a set of InterestRateIndexClassification objects. 
	 * 
	 * @param aFileName is the source data file
	 * @return true if successful
	 */
	public boolean loadInterestRateIndexClassifications4_0(String aFileName)
	{
		return loadNewObjects("Interest Rate Index Classifications", aFileName, "loadInterestRateIndexClassification");
	}

	/**
	 * used to load interest rate index classifications
	 *
	 * @param args Command line arguments
	 */
	public static void main(String [] args)
	{
		InterestRateIndexClassificationLoaderC loader = new InterestRateIndexClassificationLoaderC();
		try
		{
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e)
		{
			loader.logError("Error loading interest rate index classifications", e);
		}
 	}
}
