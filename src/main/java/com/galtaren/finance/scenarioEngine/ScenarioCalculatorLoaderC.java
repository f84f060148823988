package com.galtaren.finance.scenarioEngine;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * A FileLoaderC to load Java based scenario calculators.
 */
//-------------------------------------------------------------------------------------
public class ScenarioCalculatorLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "IFS 4.0 Scenario Calculator Loader";

	//-------------------------------------------------------------------------------------
	///	Create a new ScenarioCalculatorLoaderC.
	//-------------------------------------------------------------------------------------
	public ScenarioCalculatorLoaderC()
	{
		super(NAME);
	}

	//-------------------------------------------------------------------------------------
	///	Load all scenario calculators from a CSV file.
	//-------------------------------------------------------------------------------------
	@Override
    public boolean load(String aFileName)
	{
		// All calculators from the file are registered in one transaction, which is committed or
		// rolled back as a whole according to the result.
		boolean passed = true;
		startTransaction();
		passed &= loadCalculators4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	//-------------------------------------------------------------------------------------
	//	Read 4.0 Style Scenario Calculator table.
	//-------------------------------------------------------------------------------------
	public boolean loadCalculators4_0(String aFileName)
	{
		// Each row is passed by reflection to the method named here, so renaming
		// loadScenarioCalculator breaks loading.
		return loadNewObjects("Scenario Calculator", aFileName, "loadScenarioCalculator");
	}

	//-------------------------------------------------------------------------------------
	///	Load a scenario calculator.
	//-------------------------------------------------------------------------------------
	public Object loadScenarioCalculator(HashMap props)
	{
		MonteCarloScenarioEngine calc = null;
		String shortName = (String)props.get("ShortName");
		String longName = (String)props.get("LongName");
		String description = (String)props.get("Description");

		try
		{
			if (shortName != null)
			{
				// Only MC_ENGINE is recognised. Any other short name yields null for that row.
				if (shortName.equalsIgnoreCase("MC_ENGINE"))
					calc = ScenarioEngineFactory.newMonteCarloScenarioEngine();

				if (calc != null)
				{
					calc.setShortName(shortName);
					// Register the object with the transaction.
					calc = (MonteCarloScenarioEngine)getTransaction().registerObject(calc);
					// Set the optional names on the registered calculator.
					if (longName != null)
						calc.setLongName(longName);
					if (description != null)
						calc.setDescription(description);
				}
			}
		}
		catch (Exception e)
		{
			log(e.toString());
			// Any failure for a row is logged, and that row yields null without stopping the load.
			calc = null;
		}
		return calc;
	}

	/**
	*
	* Load scenario calculators from the supplied file. 
	* -v	Dump messages to stdout
	* -f <filename>	Load scenario calculators from the specified file.
	*/
	public static void main (String[] args)
	{
		ScenarioCalculatorLoaderC loader = new ScenarioCalculatorLoaderC();
		loader.setRunEmbedded(false);
		try
		{
			String csvFile = null;
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].equalsIgnoreCase("-v"))
					loader.setVerboseMode(true);
				else if (args[i].equalsIgnoreCase("-f"))
					csvFile = args[++i];
			}
			if (csvFile != null)
				loader.run(csvFile);
		}
		catch(Exception e)
		{
			loader.logError("Error loading scenario calculators", e);
		}
	}
}
