package com.galtaren.dbms.loader;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilityFactory;
import com.galtaren.finance.fxVolatility.FXVolatilityFactory;
import com.galtaren.finance.interpolator.InterpolatorFactory;
import com.galtaren.finance.volatility.VolatilityFactory;
import com.galtaren.finance.zeroCurve.ZeroCurveFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * This class is used to load the interpolators to the database.
 *
 */
public class InterpolatorLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5 Interpolator Loader";

	/**
	 * Construct this object 
	 * 
	 */
	public InterpolatorLoaderC()
	{
		super(NAME);
	}

	/**
	 * load the interpolators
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
	 * load a set of calculator objects. 
	 * 
	 * @param aFileName is the source data file
	 * @return true if ran
	 */
	public boolean loadCalculators4_0(String aFileName)
	{
		return loadNewObjects("Interpolator", aFileName, "loadInterpolator");
	}

	/**
	 * load a interpolator into the dbms. 
	 * 
	 * @param props contains the initialization parameters (column values) for interpolator
	 * @return the newly loaded interpolator or null
	 */
	public Object loadInterpolator(HashMap props)
	{
		Calculator calc = null;
		String shortName = (String)props.get("ShortName");
		String longName = (String)props.get("LongName");
		String description = (String)props.get("Description");

		try
		{
			if (shortName != null)
			{
				// The short name selects the implementation, ignoring case.
				if (shortName.equalsIgnoreCase("Linear"))
				{
					calc = InterpolatorFactory.newLinearInterpolator();
				}
				else if (shortName.equalsIgnoreCase("ZeroRate"))
				{
					calc = ZeroCurveFactory.newZeroRateDiscountFactorInterpolator();
				}
				else if (shortName.equalsIgnoreCase("FlatFwd"))
				{
					calc = ZeroCurveFactory.newFlatForwardDiscountFactorInterpolator();
				}
				else if (shortName.equalsIgnoreCase("VolLinear"))
				{
					calc = VolatilityFactory.newVolatilitySurfaceInterpolator();
				}
				else if (shortName.equalsIgnoreCase("FxSurfInt"))
				{
					calc = FXVolatilityFactory.newFXVolatilitySurfaceInterpolator();
				}
				else if (shortName.equalsIgnoreCase("CfSurfInt"))
				{
					calc = CapFloorVolatilityFactory.newCapFloorVolatilitySurfaceInterpolator();
				}
				// An unknown short name creates nothing, so the row returns null without an error.
				if (calc != null)
				{
					calc = (Calculator)getTransaction().registerObject(calc);
					setNamedEntityAttributes(calc, props);
				}
			}
		}
		catch (Exception e)
		{
			logError("Error processing Intrpolator " + shortName, e);
			calc = null;
		}
		return calc;
	}

	/**
	 * used to load interpolators
	 *
	 * @param args Command line arguments
	 */
	public static void main(String [] args)
	{
		InterpolatorLoaderC loader = new InterpolatorLoaderC();
		try
		{
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e)
		{
			loader.logError("Error loading interpolators", e);
		}
 	}
}
