package com.galtaren.dbms.loader;

import com.galtaren.finance.interestRateOption.InterestRateOptionCalculator;
import com.galtaren.finance.interestRateOption.InterestRateOptionFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * This class is used to load the InterestOption calculators to the database.
 *
 */
public class InterestRateOptionCalculatorLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5 Interest Option Calculator Loader";

	/**
	 * Construct this object 
	 * 
	 */
	public InterestRateOptionCalculatorLoaderC()
	{
		super(NAME);
	}

	/**
	 * load the InterestOption calculators
	 * 
	 * @param aFileName is the source data file name
	 * @return true if successful
	 */
	@Override
	public boolean load(String aFileName)
	{
		boolean passed = true;
		startTransaction();
		passed &= loadCalculators4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	/**
	 * load a set of interest option calculator objects. 
	 * 
	 * @param aFileName is the source data file
	 * @return true if passed
	 */
	public boolean loadCalculators4_0(String aFileName)
	{
		return loadNewObjects("Interest Option Calculator", aFileName, "loadInterestRateOptionCalculator");
	}

	/**
	 * load an interest option calculator into the dbms. 
	 * 
	 * @param props contains the initialization parameters (column values) for the interest option calculator
	 * @return the newly loaded interest option calculator or null
	 */
	public Object loadInterestRateOptionCalculator(HashMap props)
	{
		InterestRateOptionCalculator calc = null;

		// Existing calculators are not looked up, so each row registers a new object.
		String shortName = (String)props.get("ShortName");

		try
		{
			if (shortName != null)
			{
				// Only CAP and FLOOR, ignoring case, select a calculator type.
				if (shortName.equalsIgnoreCase("CAP"))
				{
					calc = InterestRateOptionFactory.newCapInterestRateOptionCalculator();
				}
				else if (shortName.equalsIgnoreCase("FLOOR"))
				{
					calc = InterestRateOptionFactory.newFloorInterestRateOptionCalculator();
				}
				calc = (InterestRateOptionCalculator)getTransaction().registerObject(calc);
				setNamedEntityAttributes(calc, props);
			}
		}
		catch (Exception e)
		{
			logError("Error processing InterestRateOptionCalculator " + shortName, e);
			calc = null;
		}
		return calc;
	}

	/**
	 * used to load interest option calculators
	 *
	 * @param args Command line arguments
	 */
	public static void main(String [] args)
	{
		InterestRateOptionCalculatorLoaderC loader = new InterestRateOptionCalculatorLoaderC();
		try
		{
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e)
		{
			loader.logError("Error loading interest option Calculators", e);
		}
 	}
}
