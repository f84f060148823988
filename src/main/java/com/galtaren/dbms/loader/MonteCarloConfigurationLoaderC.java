/*
 * Loads Monte Carlo methodology configurations from a file within one transaction. load first
 * copies every existing scenario engine, VCV matrix generator, modifier type, risk factor set,
 * drift curve map, market data set, statistical data map and drift calculator into maps keyed by
 * short name. It then passes the name loadMethConfig to the inherited loadNewObjects as the
 * per-record handler. For each record, loadMethConfig builds a configuration by resolving each
 * referenced component through the get... lookups. Those lookups only see what the maps hold, so
 * the maps must be filled before any record is read. The combined pass flag decides how
 * endTransaction completes.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.methodologyConfiguration.DriftCurveMap;
import com.galtaren.finance.methodologyConfiguration.Horizon;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfigurationFactory;
import com.galtaren.finance.methodologyConfiguration.ModifierType;
import com.galtaren.finance.methodologyConfiguration.MonteCarloConfiguration;
import com.galtaren.finance.riskFactor.RiskFactorSet;
import com.galtaren.finance.scenarioEngine.DriftCalculator;
import com.galtaren.finance.scenarioEngine.MonteCarloScenarioEngine;
import com.galtaren.finance.statisticalData.StatisticalDataMap;
import com.galtaren.finance.statisticalData.VcvMatrixGenerator;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.io.MissingComponentException;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The MonteCarloConfigurationLoaderC class loads Monte Carlo configuration information in an
 * INT5 system from a file.
 */

public class MonteCarloConfigurationLoaderC extends FileLoaderC
{
	private static final String NAME = "Integral5 Monte Carlo Configuration Loader";

	/**
	 * These maps are keyed by short name, filled by the matching load... method and read by the
	 * matching get... method; a later entity with the same short name replaces an earlier one,
	 * because put overwrites.
	 */
	protected HashMap scenarioEngines = new HashMap();
	protected HashMap vcvMatrixGenerators = new HashMap();
	protected HashMap modifiers = new HashMap();
	protected HashMap riskFactorSets = new HashMap();
	protected HashMap driftCurveMaps = new HashMap();
	protected HashMap marketDataSets = new HashMap();
	protected HashMap statisticalDataMaps = new HashMap();
	protected HashMap driftCalculators = new HashMap();

	/**
	 * Constructor.
	 */
	public MonteCarloConfigurationLoaderC()
	{
		super(NAME);
	}

	/**
	 * Each get... lookup follows the same rule: a missing property and a name absent from the
	 * preloaded map both throw MissingComponentException. loadMethConfig catches it, logs it and
	 * returns null for that record.
	 */
	public DriftCalculator getDriftCalculator(HashMap props) throws MissingComponentException
	{
		String key = (String)props.get("Drift");
		if (key != null && driftCalculators.containsKey(key))
		{
			return (DriftCalculator)driftCalculators.get(key);
		}
		else
		{
			throw new MissingComponentException("Drift Calculator", "MethodologyConfiguration");
		}
	}

	public DriftCurveMap getDriftCurveMap(HashMap props)
		throws MissingComponentException
	{
		String key = (String)props.get("DftCvMp");
		if (key != null && driftCurveMaps.containsKey(key))
		{
			return (DriftCurveMap)driftCurveMaps.get(key);
		}
		else
		{
			throw new MissingComponentException("Drift Curve Map", "MethodologyConfiguration");
		}
	}

	public MarketDataSet getMarketDataSet(HashMap props)
		throws MissingComponentException
	{
		String key = (String)props.get("Market Data Set");
		if (key != null && marketDataSets.containsKey(key))
		{
			return (MarketDataSet)marketDataSets.get(key);
		}
		else
		{
			throw new MissingComponentException("Market Data Set", "MethodologyConfiguration");
		}
	}

	public ModifierType getModifierType(HashMap props)
		throws MissingComponentException
	{
		String modType = (String)props.get("ModType");
		if (modType != null && modifiers.containsKey(modType))
		{
			return (ModifierType)modifiers.get(modType);
		}
		throw new MissingComponentException("Modifier Type", "MethodologyConfiguration");
	}

	/**
	 * The RandomSeed property must be present. Any text other than Automatic is parsed as a
	 * decimal int, so "42" gives 42, and a non-numeric value throws NumberFormatException, which
	 * loadMethConfig catches.
	 */
	public int getRandomSeed(HashMap props)
		throws MissingComponentException
	{
		int randomSeed;
		String rs = (String)props.get("RandomSeed");
		// "Automatic" maps to a seed of 0
		if (rs.equalsIgnoreCase("Automatic"))
			randomSeed=0;
		else
		randomSeed = Integer.parseInt((String)props.get("RandomSeed"));
		return(randomSeed);
	}

	public RiskFactorSet getRiskFactorSet(HashMap props)
		throws MissingComponentException
	{
		String key = (String)props.get("RskFSet");
		if (key != null && riskFactorSets.containsKey(key))
		{
			return (RiskFactorSet)riskFactorSets.get(key);
		}
		else
		{
			throw new MissingComponentException("Risk Factor Set", "MethodologyConfiguration");
		}
	}

	public MonteCarloScenarioEngine getScenarioEngine(HashMap props)
		throws MissingComponentException
	{
		String scenEngine = (String)props.get("MCScenEng");
		if (scenEngine != null && scenarioEngines.containsKey(scenEngine))
		{
			return (MonteCarloScenarioEngine)scenarioEngines.get(scenEngine);
		}
		else
		{
			throw new MissingComponentException("Scenario Engine", "MethodologyConfiguration");
		}
	}

	public StatisticalDataMap getStatisticalDataMap(HashMap props)
		throws MissingComponentException
	{
		String key = (String)props.get("Statistical Mapping Set");
		if (key != null && statisticalDataMaps.containsKey(key))
		{
			return (StatisticalDataMap)statisticalDataMaps.get(key);
		}
		else
		{
			throw new MissingComponentException("Statistical Data Map", "MethodologyConfiguration");
		}
	}

	public VcvMatrixGenerator getVcvMatrixGenerator(HashMap props)
		throws MissingComponentException
	{
		String vcvMatGen = (String)props.get("VcvMxGn");
		if (vcvMatGen != null && vcvMatrixGenerators.containsKey(vcvMatGen))
		{
			return (VcvMatrixGenerator)vcvMatrixGenerators.get(vcvMatGen);
		}
		else
		{
			throw new MissingComponentException("Vcv Matrix Generator", "MethodologyConfiguration");
		}
	}

	/**
	 * The preload steps must run before the file step because loadMethConfig reads the maps they
	 * fill. Using &= keeps every step running even after one fails. Each preload returns true, so
	 * only the file step can make the result false.
	 */
	public boolean load( String aFileName )
	{
		boolean passed = true;

		startTransaction();

	      passed &= loadScenarioEngines();
	      passed &= loadVcvMatrixGenerators();
	      passed &= loadModifierTypes();
	      passed &= loadRiskFactorSets();
	      passed &= loadDriftCurveMaps();
	      passed &= loadMarketDataSets();
	      passed &= loadStatisticalDataMaps();
	      passed &= loadDriftCalculators();

		passed &= loadConfigurationMethodologies4_0( aFileName );

		endTransaction( passed );

		return passed;
	} // load

	public boolean loadConfigurationMethodologies4_0( String aFileName )
	{
		return loadNewObjects(
			"MonteCarloConfiguration", aFileName, "loadMethConfig" );
	} // loadConfigurationMethodologies4_0

      /**
       * Copies every DriftCalculator the transaction reads into driftCalculators by short name; it
       * always reports success, even when nothing is found.
       */
      protected boolean loadDriftCalculators()
      {
	      Vector objs = getTransaction().readAllObjects(DriftCalculator.class);
	      for (int i = 0; i < objs.size(); i++) {
		      NamedEntity ne = (NamedEntity)objs.elementAt(i);
		      driftCalculators.put(ne.getShortName(), ne);
	      } // for
	      return true;
      } // loadDriftCalculators

      protected boolean loadDriftCurveMaps()
      {
	      Vector objs = getTransaction().readAllObjects(DriftCurveMap.class);
	      for (int i = 0; i < objs.size(); i++) {
		      NamedEntity ne = (NamedEntity)objs.elementAt(i);
		      driftCurveMaps.put(ne.getShortName(), ne);
	      } // for
	      return true;
      } // loadDriftCurveMaps

      protected boolean loadMarketDataSets()
      {
	      Vector objs = getTransaction().readAllObjects(MarketDataSet.class);
	      for (int i = 0; i < objs.size(); i++) {
		      NamedEntity ne = (NamedEntity)objs.elementAt(i);
		      marketDataSets.put(ne.getShortName(), ne);
	      } // for
	      return true;
      } // loadMarketDataSets

      /**
       * A record without ShortName yields null and registers nothing.
       */
      public Object loadMethConfig(
		      HashMap props )
      {
	      MonteCarloConfiguration methConfig = null;
	      String shortName = (String)props.get( "ShortName" );
		  String effDate = (String)props.get( "Effective Date" );
		  String seffectdate = (String)props.get( "SEffective Date" );
		  String noOfscenarios = (String)props.get( "NoOfScenarios" );
		  String horizon = (String) props.get("Horizon");
	      try
	      {
		      if( shortName != null )
		      {
			      methConfig = MethodologyConfigurationFactory.newMonteCarloConfiguration();
			      // All later setters act on the object that registerObject returns, not on the
			      // freshly created one, so the transaction sees the values.
			      methConfig = 
				      (MonteCarloConfiguration)getTransaction().registerObject( methConfig );
			      setNamedEntityAttributes( methConfig, props );

			      // Now set its Monte Carlo Scenario Engine property.
				  methConfig.setMonteCarloScenarioEngine(getScenarioEngine(props));
				  methConfig.setVcvMatrixGenerator(getVcvMatrixGenerator(props));
				  methConfig.setModifierType(getModifierType(props));
				  methConfig.setRiskFactorSet(getRiskFactorSet(props));
				  methConfig.setDriftCurveMap(getDriftCurveMap(props));
				  methConfig.setMarketDataSet(getMarketDataSet(props));
				  // The Effective Date text is stored unchanged as the market data date rule and
				  // may be null; SEffective Date is handled the same way for the statistical data.
				  methConfig.setMarketDataSetDateRule(effDate);
				  methConfig.setStatisticalDataMap(getStatisticalDataMap(props));
				  methConfig.setStatisticalDataDateRule(seffectdate);
				  // NoOfScenarios must be a decimal int; if it is missing or non-numeric, the
				  // parse throws and the whole record yields null.
				  methConfig.setNumberOfScenarios(Integer.parseInt(noOfscenarios));
				  methConfig.setDriftCalculator(getDriftCalculator(props));
				  methConfig.setRandomSeed(getRandomSeed(props));
				  // setHorizons adds to the same object and returns it, so this reassignment does
				  // not replace the configuration.
				  methConfig = setHorizons(methConfig,horizon);
		      }
	      }
	      catch( Exception e )
	      {
		      // Any failure, whether a missing component or a bad number, ends here. It is logged,
		      // and null is returned in place of a half-built configuration.
		      logError( "Error loading methodology configurations", e );
		      methConfig = null;
	      }
	      return methConfig;
      } // loadMethConfig

	/**
	 * Loads the modifier types.
	 *
	 * @return boolean -- true if successful.
	 */
	protected boolean loadModifierTypes()
	{
		Vector objs = getTransaction().readAllObjects(ModifierType.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity)objs.elementAt(i);
                     modifiers.put(ne.getShortName(), ne);
		} // for
		return true;
	} // loadModifierTypes

	protected boolean loadRiskFactorSets()
	{
		Vector objs = getTransaction().readAllObjects(RiskFactorSet.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity)objs.elementAt(i);
			riskFactorSets.put(ne.getShortName(), ne);
		} // for
		return true;
	} // loadRiskFactorSets

	protected boolean loadScenarioEngines()
	{
		Vector objs = getTransaction().readAllObjects(MonteCarloScenarioEngine.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity)objs.elementAt(i);
			scenarioEngines.put(ne.getShortName(), ne);
		} // for
		return true;
	} // loadScenarioEngines

    protected boolean loadStatisticalDataMaps()
    {
	    Vector objs = getTransaction().readAllObjects(StatisticalDataMap.class);
	    for (int i = 0; i < objs.size(); i++) {
		    NamedEntity ne = (NamedEntity)objs.elementAt(i);
		    statisticalDataMaps.put(ne.getShortName(), ne);
	    } // for
	    return true;
    } // loadStatisticalDataMaps

    protected boolean loadVcvMatrixGenerators()
    {
	    Vector objs = getTransaction().readAllObjects(VcvMatrixGenerator.class);
	    for (int i = 0; i < objs.size(); i++) {
		    NamedEntity ne = (NamedEntity)objs.elementAt(i);
		    vcvMatrixGenerators.put(ne.getShortName(), ne);
	    } // for
		return true;
	} // loadVcvMatrixGenerators

	 /**
	  * Each token becomes one Horizon added in order, so "1-10-250" gives horizons of 1, 10 and
	  * 250 days. StringTokenizer skips empty tokens, so "10--20" gives two horizons. A null
	  * horizon adds none.
	  */
	 public MonteCarloConfiguration setHorizons(MonteCarloConfiguration subject, String horizon)
	{
		if (horizon != null)
		{
			// Horizons are given as day counts separated by '-'
			StringTokenizer token = new StringTokenizer(horizon,"-");
			while (token.hasMoreTokens())
			{
				String hoz = token.nextToken();
				Horizon hor1 = MethodologyConfigurationFactory.newHorizon();
				try
				{
					// A token that is not an int is only logged; the Horizon is still added below
					// with its day count left unset.
					hor1.setNumberOfDays(Integer.parseInt(hoz));
				}
				catch( Exception e )
				{
				   logError( "Error setting horizons", e );
				}
				subject.addHorizon(hor1);
			}
		}
		return subject;
	}

	/**
	 * Starts the MonteCarloConfigurationLoaderC.
	 */
	public static void main( String[] args )
	{
		// Options must be set before run. Any exception from either call is logged here and not
		// rethrown.
		MonteCarloConfigurationLoaderC loader = new MonteCarloConfigurationLoaderC();
		try
		{
			loader.setOptions( args );
			loader.run();
		} // try
		catch( Exception e )
		{
			loader.logError( "Error loading Monte Carlo configurations", e );
		} // catch
	} // main
} // MonteCarloConfigurationLoaderC
