package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.riskFactor.CurrencyExchangeRiskFactor;
import com.galtaren.finance.riskFactor.RiskFactor;
import com.galtaren.finance.riskFactor.RiskFactorFactory;
import com.galtaren.finance.riskFactor.RiskFactorSet;
import com.galtaren.finance.riskFactor.SimulationRiskFactorContext;
import com.galtaren.finance.riskFactor.SimulationRiskFactorSet;
import com.galtaren.finance.riskFactor.ZeroCurveRiskFactor;
import com.galtaren.finance.statisticalData.RiskMetricsStatisticalDataMapElement;
import com.galtaren.finance.statisticalData.StatisticalDataFactory;
import com.galtaren.finance.statisticalData.StatisticalDataMap;
import com.galtaren.finance.statisticalData.StatisticalDataSet;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.util.IdcUtilC;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This class is used to load the risk factors named in a RiskMetrics volatility
 * file into Integral.  It will load the following objects:
 * <OL>
 * <LI>RiskFactor - zero curve (eg USD-R-30, USD-Z-10)
 * <LI>RiskFactor - for CurrencyExchangeRates (eg EUR-XS)
 * </OL>
 * including the following attributes:
 * <OL>
 * <LI>Name
 * <LI>LongName (FX risk factors ONLY)
 * <LI>InterestRateIndexClassification (zero curves ONLY)
 * <LI>Term (zero curves ONLY)
 * <LI>DealtCurrency and SettledCurrency (FX risk factors ONLY)
 * <LI>Currency (zero curves ONLY)
 * </OL>
 *
 * a RiskFactorSet containing the above RiskFactors.
 * a StatisticalDataMap linking the RiskFactorSet and the existing "Daily" StatisticalDataSet.
 * <P>
 * <U>NOTE : </U>
 * <P>
 * 1. The loader only loads the major currencies listed in getCurrency(String).
 * <P>
 * 2. Equity and commodity risk factors are not loaded.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RiskFactorDataLoaderC extends FileLoaderC {
	// Kept only by setFilename/getFilename; load and parseRiskFactorNames use their own filename
	// parameter instead.
	private String filename;

	// Short name of the settled currency for every FX risk factor; it must be one of the
	// currencies accepted by getCurrency, otherwise the settled currency resolves to null.
	private String settledCcy = "USD";

	// =================================================================================================================
	// CSV Loading Properties
	// =================================================================================================================
	/**
	 * This column header is used to identify the name of all loaded entities.
	 */
	public final static String Name_Field = "*NAME";

	public final static String NAME = "Integral5 Risk Factor Loader";

	/**
	 * The RiskMetrics data set has each entity named using period as the delimiter.
	 * By default, we rename each entity to use a hyphen (-) as the delimiter.
	 * eg. USD.Z.5 would be renamed to USD-Z-5.
	 */
	public final static char Original_Risk_Factor_Name_Delimiter = '.';
	public final static char Risk_Factor_Name_Delimiter = '-';

	public final static String FX_Risk_Factor_Type_Identifier = "XS";
	// Pools are filled by the establish methods from the database and keyed by short name; lookups
	// before they are filled throw a NullPointerException.
	private HashMap currencyPool;
	private HashMap indexClassificationPool;
	private HashMap statisticalDataSetPool;

	// Order matters: index 0 ("R") selects a term in days in getTerm, index 1 ("S") marks swap
	// points, and index 2 ("Z") replaces "S" in alternate swap names.
	public final static String[] Curve_Risk_Factor_Type_Identifier_Array = { "R", "S", "Z" };
	public final static String Equity_Index_Risk_Factor_Type_Identifier = "SE";
	public final static String Commodity_Risk_Factor_Type_Identifier = "C";

	public final static String INDEX_NAME = "LIBOR";

	// =================================================================================================================
	// Constructors
	// =================================================================================================================
	/**
	 * Instantiate a new loader with the default name and no file specified.
	 */
	public RiskFactorDataLoaderC() {
		super(NAME);
	}

	/**
	 * Instantiate a new loader with the specified name.
	 */
	public RiskFactorDataLoaderC(String aFilename) {
		super(aFilename);
	}

	// =================================================================================================================
	// Public Methods
	// =================================================================================================================
	/**
	 * Build the riskfactors for this riskfactor set
	 *
	 * @return javax.util.ListIterator containing the list of risk factors created from the names in the passed file.
	 */
	public ListIterator createRiskFactorData(String filename) throws Exception {
		// Generate all the risk factors for the associated risk factor set and statistical data map.
		ListIterator createdRiskFactors = generateRiskFactorData(filename);

		// Now with all the required dependencies in place, save the RiskFactors into the db
		UnitOfWork uow = getTransaction();

		// now registere the risk factors with the session.
		Vector riskFactorV = IdcUtilC.getJUVectorFrom(createdRiskFactors);
		// The returned list is rebuilt from the registered vector so createRiskFactorSet receives
		// the same objects that were handed to the unit of work.
		uow.registerAllObjects(riskFactorV);

		// and save the created risk factors...
		createdRiskFactors = IdcUtilC.getListIteratorFromJUVector(riskFactorV);

		return createdRiskFactors;
	}

	/**
	 * Build the riskfactor set holding the passed riskfactors
	 *
	 * @return com.galtaren.finance.riskFactor.RiskFactorSet containing the passed risk factors.
	 */
	public RiskFactorSet createRiskFactorSet(ListIterator riskFactors) throws Exception {
		// Generate the RiskFactorSet holding the riskFactors
		RiskFactorSet riskFactorSet = generateRiskFactorSet(riskFactors);

		// Now with all the required dependencies in place, save the RiskFactorSet into the db
		UnitOfWork uow = getTransaction();
		uow.registerObject(riskFactorSet);

		return riskFactorSet;
	}

	/**
	 * Create the statistical data map for this riskfactor set
	 *
	 * @return com.galtaren.finance.statisticalData.statisticalDataMap.
	 */
	public StatisticalDataMap createStatisticalDataMap(RiskFactorSet riskFactorSet) throws Exception {
		// Generate the StatisticalDataMap for the corresponding RiskFactorSet
		StatisticalDataMap dataMap = generateStatisticalDataMap(riskFactorSet);

		// Now with all the required dependencies in place, save the StatisticalDataMap into the db
		UnitOfWork uow = getTransaction();
		uow.registerObject(dataMap);

		return dataMap;
	}

	/**
	 * Read all the currencies from the database
	 * and assemble them into a pool (HashMap) keyed by short name.
	 */
	public void establishCurrencyPool() {
		// Reads every currency, not only the supported ones; getCurrency filters by name
		// afterwards.
		Vector currencies = getPersistenceSession().readAllObjects(Currency.class);
		currencyPool = new HashMap(currencies.size());

		initializePool(currencyPool, currencies);
	}

	/**
	 * Read all the interest rate index classifications from the database
	 * and assemble them into a pool (HashMap) keyed by short name.
	 */
	public void establishIndexPool() {
		Vector indexClassifications = getPersistenceSession().readAllObjects(InterestRateIndexClassification.class);
		indexClassificationPool = new HashMap(indexClassifications.size());

		initializePool(indexClassificationPool, indexClassifications);
	}

	/**
	 * Read all the statistical data sets from the database
	 * and assemble them into a pool (HashMap) keyed by short name.
	 */
	public void establishStatisticalDataSetPool() {
		Vector statDataSets = getPersistenceSession().readAllObjects(StatisticalDataSet.class);
		statisticalDataSetPool = new HashMap(statDataSets.size());

		initializePool(statisticalDataSetPool, statDataSets);
	}

	/**
	 * Create a new RiskFactor for a discount factor with the specified riskFactorName.
	 * Assumes interest rate risk factors included have the following form for their name :
	 * <br/>
	 * <br/> <CCY>-<Curve Type><Term>
	 * <br/>
	 *
	 * @param riskFactorName java.lang.String
	 * @return com.galtaren.finance.riskFactor.RiskFactor
	 * the riskFactor generated or null if it is for a currency that has not been specified
	 * in the list of currencies created by the method getCurrency(String).
	 */
	public RiskFactor generatedCurveRiskFactor(String riskFactorName) {
		// If no valid currency applies to this risk factor, don't even have a good go at creating it.
		Currency ccy = getCurrency(riskFactorName);

		// Names whose currency is unsupported or absent from the pool yield null, and
		// generateRiskFactorData drops them silently.
		if(ccy != null) {
			ZeroCurveRiskFactor riskFactor = RiskFactorFactory.newDiscountRiskFactor();
			riskFactor.setName(riskFactorName);
			riskFactor.setCurrency(ccy);
			riskFactor.setInterestRateIndexClassification(getIndexClassification(riskFactorName));
			// getTerm parses the characters after the curve type as an integer, so a non-numeric
			// term throws a NumberFormatException and aborts the whole load.
			riskFactor.setTerm(getTerm(riskFactorName));

			log("Created Curve Risk Factor for " + riskFactorName);
			return riskFactor;
		}
		else
			return null;
	}

	/**
	 * Create a new RiskFactor for an FXQuote with the specified riskFactorName and Currency.
	 *
	 * @param riskFactorName java.lang.String
	 * @return com.galtaren.finance.riskFactor.RiskFactor
	 * the riskFactor generated or null if it is for a currency that has not been specified
	 * in the list of currencies created by the method getCurrency(String).
	 */
	public RiskFactor generatedFXRiskFactor(String riskFactorName, Currency settledCcy) {
		// If no valid currency applies to this risk factor, don't even have a good go at creating it.
		Currency ccy = getCurrency(riskFactorName);

		if(ccy != null) {
			CurrencyExchangeRiskFactor riskFactor = RiskFactorFactory.newSpotCurrencyExchangeRateRiskFactor();
			riskFactor.setName(riskFactorName);
			riskFactor.setLongName(riskFactorName);
			riskFactor.setDealtCurrency(ccy);
			riskFactor.setSettledCurrency(settledCcy);

			log("Created FX Risk Factor for " + riskFactorName);
			return riskFactor;
		}
		else
			return null;
	}

	/**
	 * Parse the risk factor names from the passed file and build an FX or curve riskFactor for each of them.
	 *
	 * @return javax.util.ListIterator containing the list of risk factors created from the parsed risk factor names.
	 */
	private ListIterator generateRiskFactorData(String filename) throws Exception {
		establishCurrencyPool();
		establishIndexPool();

		// Create a riskFactor for each of the above names
		Currency settledCcy = getCurrency(this.settledCcy + "-");
		Iterator riskFactorNames = parseRiskFactorNames(filename);
		ArrayList riskFactors = new ArrayList();

		while(riskFactorNames.hasNext()) {
			RiskFactor riskFactor = null;
			String riskFactorName = (String) riskFactorNames.next();

			// The FX test is checked first; names that are neither FX nor curve (equity,
			// commodity, anything else) produce no risk factor.
			if(isFXRiskFactor(riskFactorName)) {
				riskFactor = generatedFXRiskFactor(riskFactorName, settledCcy);
			}
			else if(isCurveRiskFactor(riskFactorName)) {
				riskFactor = generatedCurveRiskFactor(riskFactorName);
			}
			if(riskFactor != null) {
				riskFactors.add(riskFactor);
			}
		}

		return riskFactors.listIterator();
	}

	/**
	 * Create a simulation RiskFactorSet with a context for each of the passed RiskFactors.
	 *
	 * @return riskFactorSet com.galtaren.finance.riskFactor.RiskFactorSet.
	 */
	private RiskFactorSet generateRiskFactorSet(ListIterator riskFactors) {
		// Create and name the new RiskFactorSet
		RiskFactorSet riskFactorSet = RiskFactorFactory.newSimulationRiskFactorSet();
		// The set and map names are fixed, so each run creates another set called IFSRM and
		// another map called RiskMetrics.
		riskFactorSet.setShortName("IFSRM");
		riskFactorSet.setLongName("IFSRM");
		riskFactorSet.setDescription("Dealing Risk Factor Set for Riskmetrics");

		while(riskFactors.hasNext()) {
			SimulationRiskFactorContext simulationContext = RiskFactorFactory.newSimulationRiskFactorContext();
			simulationContext.setRiskFactor((RiskFactor) riskFactors.next());
			riskFactorSet.addRiskFactorContext(simulationContext);
		}

		return riskFactorSet;
	}

	/**
	 * Generate a StatisticalDataMap linking the "Daily" statistical data set and the
	 * generated risk factors.
	 */
	private StatisticalDataMap generateStatisticalDataMap(RiskFactorSet riskFactorSet) {
		establishStatisticalDataSetPool();

		// Returns null when no data set with short name "Daily" exists; the map is then built with
		// a null data set and no error is raised.
		StatisticalDataSet dataSet = getStatisticalDataSet("Daily");

		// Create and name the new StatisticalDataMap
		StatisticalDataMap dataMap = StatisticalDataFactory.newStatisticalDataMap();
		dataMap.setShortName("RiskMetrics");
		dataMap.setLongName("RiskMetrics");
		dataMap.setDescription("Data Map - Generated from Riskmetrics data");
		dataMap.setRiskFactorSet(riskFactorSet);
		dataMap.setStatisticalDataSet(dataSet);

		// The cast requires the set to be the simulation set built by generateRiskFactorSet.
		ListIterator perturbedRiskFactors = ((SimulationRiskFactorSet) riskFactorSet).getPerturbedRiskFactors();

		while(perturbedRiskFactors.hasNext()) {
			RiskFactor riskFactor = (RiskFactor) perturbedRiskFactors.next();

			RiskMetricsStatisticalDataMapElement mapElement = StatisticalDataFactory.newRiskMetricsStatisticalDataMapElement();
			mapElement.setPerturbedRiskFactor(riskFactor);

			// The series name uses the original RiskMetrics name with periods as delimiters.
			mapElement.setSeriesName(riskFactor.getShortName().replace(Risk_Factor_Name_Delimiter, Original_Risk_Factor_Name_Delimiter));
			dataMap.addStatisticalDataMapElement(mapElement);
		}

		return dataMap;
	}

	/**
	 * Replace the curve type of the swap curve point name with Z as follows:
	 * <I><b>Example :</b></I>
	 * <P>
	 * getAlternateNameForSwapCurvePoint("EUR-S3")
	 * <P>
	 * returns EUR-Z3
	 *
	 */
	protected String getAlternateNameForSwapCurvePoint(String aName) {
		// Assumes a hyphen is present and exactly one type character follows it: "EUR-S3" gives
		// index 3, prefix "EUR-", then "Z", then "3", so "EUR-Z3".
		int index = aName.indexOf(Risk_Factor_Name_Delimiter);
		String newName = aName.substring(0, index + 1);
		newName += Curve_Risk_Factor_Type_Identifier_Array[2];
		newName += aName.substring((index + 2), aName.length());

		return newName;
	}

	/**
	 * Utility to return the currency that is referred to at the start of the specifed name,
	 * or null if it is not one of the supported currencies.
	 * <I><b>Example :</b></I>
	 * <P>
	 * getCurrency("GBP-R7")
	 * <P>
	 * returns GBP
	 *
	 */
	public Currency getCurrency(String riskFactorName) {
		// Only these six currencies are accepted; each ends with "-" so a partial match such as
		// "UR" does not pass, since "UR-" never occurs.
		String ccys = "CAD-CHF-EUR-GBP-JPY-USD-";
		// A name without a hyphen makes indexOf return -1 and substring throw
		// StringIndexOutOfBoundsException.
		String currencyName = riskFactorName.substring(0, riskFactorName.indexOf(Risk_Factor_Name_Delimiter));

		//check if this riskfactor's currency is included in the ccys list.
		if(ccys.indexOf(currencyName + '-') == -1)
			return null;

		// Null when the currency is supported but not present in the database.
		return (Currency) currencyPool.get(currencyName);
	}

	public HashMap getCurrencyPool() {
		return currencyPool;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * Helper function to determine the interest rate index classification for the passed risk factor name.
	 * The currency is taken from the start of this riskFactorName; LIBOR is used except for
	 * CAD (BA) and EUR (EURIBOR).
	 */
	public InterestRateIndexClassification getIndexClassification(String riskFactorName) {
		// Expects a supported currency; an unsupported one returns null here and c.getShortName()
		// throws.
		Currency c = getCurrency(riskFactorName);
		String indexName = INDEX_NAME;

		// special cases - hack !
		if("CAD".equals(c.getShortName())) {
			indexName = "BA";
		}

		if("EUR".equals(c.getShortName())) {
			indexName = "EURIBOR";
		}

		// Falls back to LIBOR when BA or EURIBOR is not in the database; the result is still null
		// if LIBOR is missing too.
		InterestRateIndexClassification indexClsf = (InterestRateIndexClassification) indexClassificationPool.get(indexName);
		//if we cant find some of the defaults, use the defaults of LIBOR.
		if(indexClsf == null)
			indexClsf = (InterestRateIndexClassification) indexClassificationPool.get(INDEX_NAME);

		return indexClsf;
	}

	public HashMap getIndexClassificationPool() {
		return indexClassificationPool;
	}

	/**
	 * Helper function to lookup and return the relavant StatisticalDataSet for the passed shortName.
	 */
	public StatisticalDataSet getStatisticalDataSet(String shortName) {
		return (StatisticalDataSet) statisticalDataSetPool.get(shortName);
	}

	/**
	 * This function returns the DatePeriod for the passed riskFactorName.
	 * For CCY-R names the number after the curve type is the term in days.
	 * For other names it is the term in years.
	 *
	 * @param riskFactorName java.lang.String
	 * @return com.galtaren.time.DatePeriod
	 */
	public DatePeriod getTerm(String riskFactorName) {
		int index = riskFactorName.indexOf(Risk_Factor_Name_Delimiter);

		// Single character after the first hyphen: "USD-R30" gives "R" and a term of 30 days, and
		// "USD-Z10" gives "Z" and a term of 10 years.
		String curveType = riskFactorName.substring(index + 1, index + 2);

		int periodDays = 0;
		int periodMonths = 0;
		int periodYears = 0;

		if(curveType.equals(Curve_Risk_Factor_Type_Identifier_Array[0])) {
			periodDays = new Integer(riskFactorName.substring(index + 2, riskFactorName.length())).intValue();
		}
		else {
			periodYears = new Integer(riskFactorName.substring(index + 2, riskFactorName.length())).intValue();
		}

		return DateTimeFactory.newDatePeriod(periodYears, periodMonths, periodDays);
	}

	/**
	 * Utility method to load an in memory pool (HashMap)indexed by short names of the objects passed.
	 * @param aPool java.util.HashMap
	 * @param namedEntityobjects java.util.Vector
	 */
	public void initializePool(HashMap aPool, Vector namedEntityobjects) {
		Enumeration namedEntityEnum = namedEntityobjects.elements();

		while(namedEntityEnum.hasMoreElements()) {
			NamedEntity anEntity = (NamedEntity) namedEntityEnum.nextElement();
			// A later entity with the same short name replaces the earlier one.
			aPool.put(anEntity.getShortName(), anEntity);
		}
	}

	/**
	 * Evaluate whether this risk factor is for a Commodity.
	 * Commodity risk factors are identified as follows:
	 * <br/><CCY>-C<Commodity Name>
	 *
	 * @return boolean - true if it is, false otherwise.
	 */
	public boolean isCommodityRiskFactor(String riskFactorName) {
		int index = riskFactorName.indexOf(Risk_Factor_Name_Delimiter);
		String type = riskFactorName.substring(index + 1, index + 2);

		return type.equals(Commodity_Risk_Factor_Type_Identifier);
	}

	/**
	 * Evaluate whether this risk factor is for a zero curve.
	 * Zero curve risk factors are identified as follows:
	 * <OL>
	 * <LI><CCY>-R<Days>
	 * <LI><CCY>-S<Years>
	 * <LI><CCY>-Z<Years>
	 *
	 * @param riskFactorName java.lang.String
	 * @return boolean
	 */
	public boolean isCurveRiskFactor(String riskFactorName) {
		// The exclusions come first because "SE" (equity) begins with "S" and would otherwise be
		// taken as a swap curve point.
		if(isEquityIndexRiskFactor(riskFactorName) || isCommodityRiskFactor(riskFactorName) || isFXRiskFactor(riskFactorName))
			return false;

		int index = riskFactorName.indexOf(Risk_Factor_Name_Delimiter);
		String type = riskFactorName.substring(index + 1, index + 2);

		//check each of the curve identififers defined by this class.
		for(int i = 0; i < Curve_Risk_Factor_Type_Identifier_Array.length; i++) {
			if(type.equals(Curve_Risk_Factor_Type_Identifier_Array[i]))
				return true;
		}

		return false;
	}

	/**
	 * Evaluate whether this risk factor is for an equity index.
	 * Equity index risk factors are identified as follows:
	 * <br/><CCY>-SE
	 *
	 * @return boolean - true if it is, false otherwise.
	 */
	public boolean isEquityIndexRiskFactor(String riskFactorName) {
		int index = riskFactorName.indexOf(Risk_Factor_Name_Delimiter);
		// Compares the whole suffix after the hyphen, unlike the single-character tests for curve
		// and commodity types.
		String type = riskFactorName.substring(index + 1, riskFactorName.length());

		return type.equals(Equity_Index_Risk_Factor_Type_Identifier);
	}

	/**
	 * Evaluate whether this risk factor is for an FX Classification.
	 * FX risk factors are identified as follows:
	 * <br/><CCY>-XS
	 *
	 * @return boolean - true if it is, false otherwise.
	 */
	public boolean isFXRiskFactor(String riskFactorName) {
		int index = riskFactorName.indexOf(Risk_Factor_Name_Delimiter);
		String type = riskFactorName.substring(index + 1, riskFactorName.length());

		return type.equals(FX_Risk_Factor_Type_Identifier);
	}

	/**
	 * Evaluate whether this risk factor is for a swap zero curve.
	 * Swap zero curve risk factors are identified as follows:
	 * <OL>
	 * <LI><CCY>-S<Years>
	 *
	 * @param riskFactorName java.lang.String
	 * @return boolean
	 */
	public boolean isSwapCurveRiskFactor(String riskFactorName) {
		if(isEquityIndexRiskFactor(riskFactorName) || isCommodityRiskFactor(riskFactorName) || isFXRiskFactor(riskFactorName))
			return false;

		int index = riskFactorName.indexOf(Risk_Factor_Name_Delimiter);
		String type = riskFactorName.substring(index + 1, index + 2);

		if(type.equals(Curve_Risk_Factor_Type_Identifier_Array[1]))
			return true;

		return false;
	}

	/**
	 * Reads in the names of the risk factors to create from the specified file
	 */
	@Override
	public boolean load(String filename) {
		try {
			// Everything is written in one transaction, so a failure at any step throws into the
			// catch and endTransaction(true) is skipped.
			startTransaction();

			// now create and save the created risk factors to the database.
			ListIterator riskFactors = createRiskFactorData(filename);

			// create & insert the risk factor set.
			RiskFactorSet riskFactorSet = createRiskFactorSet(riskFactors);

			//create the statistical data map describing the mapping between risk factor and statistical data set entries
			createStatisticalDataMap(riskFactorSet);

			endTransaction(true);

			return true;
		}
		catch(Exception e) {
			logError("Error loading from file named " + filename, e);
			return false;
		}
	}

	/**
	 * Assume for the parsing that the data is in .csv file format with the headings on the second line.
	 * Create a list of the risk factor names and return.
	 *
	 * @param filename java.lang.String
	 * @return java.util.Iterator
	 */
	public Iterator parseRiskFactorNames(String filename) throws Exception {
		FileReader fvolatility = new FileReader(filename);
		BufferedReader volatilityData = new BufferedReader(fvolatility);
		ArrayList riskFactorNames = new ArrayList();

		// skip the first line, the second line holds the column headings.
		volatilityData.readLine();
		// A file with fewer than two lines makes this null, and the StringTokenizer constructor
		// throws a NullPointerException.
		String volHeaderLine2 = volatilityData.readLine();

		StringTokenizer tokenizer = new StringTokenizer(volHeaderLine2, ",");
		Vector columnNames = new Vector();

		while(tokenizer.hasMoreTokens())
			columnNames.addElement(tokenizer.nextElement());

		// Only the value in the *NAME column of each data row is kept, and the name is converted
		// from periods to hyphens.
		while(true) {
			String data = volatilityData.readLine();

			if(data == null)
				break;

			tokenizer = new StringTokenizer(data, ",");

			for(int index = 0; index < columnNames.size(); index++) {
				// A row with fewer fields than headers before *NAME throws NoSuchElementException;
				// StringTokenizer also merges empty fields, which shifts the columns.
				String riskFactorData = (String) tokenizer.nextElement();

				if(!columnNames.elementAt(index).equals(Name_Field))
					continue;

				riskFactorNames.add(riskFactorData.replace(Original_Risk_Factor_Name_Delimiter, Risk_Factor_Name_Delimiter));
				break;
			}
		}

		// The list loses its file order here, because the result comes from HashMap values.
		return removeDuplicateCurveDatePeriods(riskFactorNames.listIterator());
	}

	/**
	 * Evaluate whether there names required for Swap curves are provided by both standard names
	 * CCY-S-TERM and Z Spread named points CCY-Z-TERM.
	 * If both exists, retain the Z naming convention only.
	 *
	 * @param originalNames java.util.ListIterator
	 */
	protected Iterator removeDuplicateCurveDatePeriods(ListIterator originalNames) {
		// create a results HashMap
		HashMap goodNames = new HashMap(200);
		// Swap ("S") names are held back until all other names are seen, so the check for a
		// matching Z name is complete.
		ArrayList candidatesForRemoval = new ArrayList();

		while(originalNames.hasNext()) {
			String aName = (String) originalNames.next();

			// Remove all names for Swap Curves - we want the -Z- naming convention to take precedence.
			if(isSwapCurveRiskFactor(aName)) {
				candidatesForRemoval.add(aName);
				continue;
			}

			// The map is keyed by name, so repeated names in the file collapse into a single
			// entry.
			goodNames.put(aName, aName);
		}

		// Put back all entries not alreday seen to the list.
		ListIterator candidates = candidatesForRemoval.listIterator();

		while(candidates.hasNext()) {
			String aName = (String) candidates.next();
			String alternateName = getAlternateNameForSwapCurvePoint(aName);

			// An S point is kept only when no Z point of the same currency and term exists:
			// "EUR-S3" is dropped if "EUR-Z3" was read.
			if(!goodNames.containsKey(alternateName)) {
				goodNames.put(aName, aName);
			}
		}

		return goodNames.values().iterator();
	}

	public void setCurrencyPool(HashMap newValue) {
		this.currencyPool = newValue;
	}

	/**
	 * Set the filename of the file containing the data.
	 */
	public void setFilename(String newValue) {
		this.filename = newValue;
	}

	public void setIndexClassificationPool(HashMap newValue) {
		this.indexClassificationPool = newValue;
	}

	public static void main(String[] args) {
		String help[] = {
				"usage -",
				"RiskFactorDataLoaderC yyyymmdd.dvf ",
				"Where yyyymmdd.dvf is a volatilities file from the RiskMetrics data set.",
				"This file can be downloaded as part of the RiskMetrics RMD.zip data set.",
				"",
				"This specialised loader loads RiskFactors,",
				"a RiskFactorSet called IFSRM,",
				"and a StatisticalDataMap called RiskMetrics.",
				"Only the prime currencies (CAD,CHF,EUR,GBP,JPY and USD) are loaded."
		};

		String csvFile = null;
		RiskFactorDataLoaderC loader = new RiskFactorDataLoaderC();

		try {
			// Option parsing and run() come from FileLoaderC; run is expected to call load with
			// the configured file.
			loader.setOptions(args);
			loader.run();
		}
		catch(Exception e) {
			loader.logError("Error loading risk factor data", e);
		}
	}
}
