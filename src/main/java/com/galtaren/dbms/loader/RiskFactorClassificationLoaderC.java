/*
 * Loads risk factor classifications from a file inside one transaction: load opens it, hands the
 * file to loadNewObjects with loadRiskFactorClassification as the per-record handler, and closes
 * it with the resulting pass flag.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.riskFactor.RiskFactorClassification;
import com.galtaren.finance.riskFactor.RiskFactorFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * RiskFactorClassification data loader
 */
public class RiskFactorClassificationLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5 RiskFactor Classification Loader";

	public RiskFactorClassificationLoaderC()
	{
		super(NAME);
	}

	@Override
	public boolean load(String aFileName)
	{
		boolean passed = true;

		startTransaction();

		passed &= loadRiskFactorClassifications4_0(aFileName);

		endTransaction(passed);

		return passed;
	}

	public Object loadRiskFactorClassification(HashMap props)
	{
		RiskFactorClassification clsf = null;

		String shortName = (String) props.get("ShortName");
		String longName = (String) props.get("LongName");
		String description = (String) props.get("Description");

		try
		{
			// A record without a ShortName yields null. No lookup by short name is made, so each
			// record registers a new object, even when one with that name is already stored.
			if (shortName != null)
			{
				clsf = RiskFactorFactory.newRiskFactorClassification();

				clsf = (RiskFactorClassification) getTransaction().registerObject(clsf);

				setNamedEntityAttributes(clsf, props);
			}
		}
		catch (Exception e)
		{
			// On failure the error is logged and null is returned in place of any partly built
			// object.
			logError("Error processing RiskFactorClassification " + shortName, e);

			clsf = null;
		}

		return clsf;
	}

	public boolean loadRiskFactorClassifications4_0(String aFileName)
	{
		return loadNewObjects("Risk Factor Classifications", aFileName, "loadRiskFactorClassification");
	}

	public static void main(String[] args)
	{
		RiskFactorClassificationLoaderC loader = new RiskFactorClassificationLoaderC();

		try
		{
			loader.setOptions(args);

			loader.run();
		}
		catch (Exception e)
		{
			loader.logError("Error loading risk factor classifications", e);
		}
	}
}
