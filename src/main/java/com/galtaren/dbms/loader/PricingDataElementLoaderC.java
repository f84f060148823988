package com.galtaren.dbms.loader;

import com.galtaren.finance.capFloorVolatility.CapFloorVolatilityFactory;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurfacePricingDataElement;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.depositIndex.DepositIndex;
import com.galtaren.finance.fxVolatility.FXImpliedVolatilitySurfacePricingDataElement;
import com.galtaren.finance.fxVolatility.FXVolatilityFactory;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.interestRateOption.InterestRateOptionCalculator;
import com.galtaren.finance.pricing.PricingDataElement;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfacePricingDataElement;
import com.galtaren.finance.zeroCurve.ZeroCurveFactory;
import com.galtaren.finance.zeroCurve.ZeroCurvePricingDataElement;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loader used to load Integral 5 Pricing Data Element data.  In order to
 * facilitate loading there are many different key elements that are used that
 * are associated with different pricing data objects.  I.e. they are handled
 * differently depending upon the loading of the different pricing data
 * PricingDataElements.
 */
public class PricingDataElementLoaderC extends FileLoaderC
	implements DataLoader
{
	public static final String NAME = "Integral5 PricingDataElement Loader";

	// Tag and value elements used in the load data file.
	// Identifies the pricing data map that contains the PricingDataElement
	public static final String PRICING_DATA_MAP_KEY = "Data Map";
	// The type of PricingdataElement to create
	public static final String TYPE_KEY = "Type";

	// Keys used within the PricingDataElement load elements
	public static final String PURPOSE_KEY = "Purpose";
	public static final String RQT_INSTR_KEY = "Rqt Instr";
	public static final String RQT_INDEX_KEY = "Rqt Index";
	public static final String MASK_INSTR_KEY = "Mask Instr";
	public static final String MASK_INDEX_CLSF_KEY = "Mask Index Clsf";

	// Keys used within the Imp Vol PricingDataElement load elements
	public static final String RQT_INDEX_CLSF_KEY = "Rqt Index Clsf";
	public static final String RQT_SETTLED_INSTR_KEY = "Rqt Settled Instr";
	public static final String MASK_SETTLED_INSTR_KEY = "Mask Settled Instr";

	// Keys used within the Cap/Floor PricingDataElement load elements
	public static final String RQT_CAP_FLOOR_TYPE_KEY = "Rqt CapFloor Type";
	public static final String MASK_CAP_FLOOR_TYPE_KEY = "Mask CapFloor Type";
	public static final String RQT_TERM_KEY = "Rqt Term";
	public static final String MASK_TERM_KEY = "Mask Term";

	// Store references to loaded data for use in the loading process
	private HashMap pricingDataMaps;
	private HashMap ccys;
	private HashMap indices;
	private HashMap indexClassifications;
	private HashMap ioFormulea;

	// C O N S T R U C T O R S   &   M E T H O D S

	/**
	* Constructor of the class.
	*/
	public PricingDataElementLoaderC() {
		super(PricingDataElementLoaderC.NAME);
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

		// Load reference objects that are used in the loading of
		// pricing data elements
		passed &= loadPricingDataMaps();

		// All five lookups must be filled before the file is read, since each element resolves its
		// references through them by short name.
		passed &= loadInterestRateOptionCalculator();

		passed &= loadCurrencies();

		passed &= loadIndices();

		passed &= loadIndexClassification();

		// The only step whose result can be false.
		passed &= loadPricingDataElements4_0(aFileName);

		// Commits or ends the single transaction that all elements of the file share, according to
		// the combined flag.
		endTransaction(passed);

		// Return if no errors on loading otherwise indicate problem
		return passed;
	}

	//-------------------------------------------------------------------------
	// Reference Data Loading Methods
	//-------------------------------------------------------------------------

	/**
	 * Loads the currencies reference data.
	 *
	 * @return always true.
	 */
	protected boolean loadCurrencies(){

		ccys = new HashMap();

		Vector objs = getTransaction().readAllObjects(Currency.class);

		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			ccys.put(ne.getShortName(), ne);
        }

		return true;
	}

	/**
	 * Loads the interestRateIndexClassification reference data.
	 *
	 * @return always true.
	 */
	protected boolean loadIndexClassification(){

		indexClassifications = new HashMap();

		Vector objs = getTransaction().readAllObjects(InterestRateIndexClassification.class);

		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			indexClassifications.put(ne.getShortName(), ne);
        }

		return true;
	}

	/**
	 * Loads the deposit index reference data.
	 *
	 * @return always true.
	 */
	protected boolean loadIndices(){

		indices = new HashMap();

		Vector objs = getTransaction().readAllObjects(DepositIndex.class);

		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			indices.put(ne.getShortName(), ne);
        }

		return true;
	}

	/**
	 * Loads the interest rate option calculator reference data.
	 *
	 * @return always true.
	 */
	protected boolean loadInterestRateOptionCalculator(){

		ioFormulea = new HashMap();

		Vector objs = getTransaction().readAllObjects(InterestRateOptionCalculator.class);

		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			ioFormulea.put(ne.getShortName(), ne);
        }

		return true;
	}


	/**
	 * Loads a PricingDataElement of a quantifiable type as defined by the
	 * Pricing API.
	 *
	 * @param props the properties used to load the data element
	 *
	 * @return the pricing data element that has been created and loaded into the
	 *            database or null if not created successfully.
	 */
	public Object loadPricingDataElement(HashMap props)
	{
		// Every key is read up front; which ones are used depends on the element type, and missing
		// keys give null.
		String pricingDataMap = (String)props.get(PRICING_DATA_MAP_KEY);
		String type = (String)props.get(TYPE_KEY);
		String purpose = (String)props.get(PURPOSE_KEY);
		String rqtInstr = (String)props.get(RQT_INSTR_KEY);
		String rqtIndex = (String)props.get(RQT_INDEX_KEY);
		String maskInstr = (String)props.get(MASK_INSTR_KEY);
		String maskIndexClsf = (String)props.get(MASK_INDEX_CLSF_KEY);
		String rqtIndexClsf = (String)props.get(RQT_INDEX_CLSF_KEY);
		String rqtSettledInstr = (String)props.get(RQT_SETTLED_INSTR_KEY);
		String maskSettledInstr = (String)props.get(MASK_SETTLED_INSTR_KEY);
		String rqtCapFloorType = (String)props.get(RQT_CAP_FLOOR_TYPE_KEY);
		String maskCapFloorType = (String)props.get(MASK_CAP_FLOOR_TYPE_KEY);
 		String rqtTerm = (String)props.get(RQT_TERM_KEY);
 		String maskTerm = (String)props.get(MASK_TERM_KEY);

		// A missing Type key makes the equalsIgnoreCase call throw, which the catch below turns
		// into a logged null result.
		try
		{
			// Load the correct type of data element
			if (type.equalsIgnoreCase("ZeroCurvePricingDataElement"))
			{
				// Load a ZeroCurvePricingDataElement

				ZeroCurvePricingDataElement pricingDataElement =
					ZeroCurveFactory.newZeroCurvePricingDataElement();

				// Register the pricing data element with the corresponding transaction
				pricingDataElement = (ZeroCurvePricingDataElement)
					getTransaction().registerObject(pricingDataElement);

				// Set the attributes from the hash map
				setPDEAttributes(pricingDataElement, props);

				// Set the rqt instrument
				Currency rqtInstrE = (Currency)ccys.get(rqtInstr);
				// Each reference below is optional: a name not found in its lookup leaves that
				// attribute unset rather than failing.
				if (rqtInstrE != null)
					pricingDataElement.setRequirementInstrument(rqtInstrE);

				// Set the rqt index
				DepositIndex rqtIndexE = (DepositIndex)indices.get(rqtIndex);
				if (rqtIndexE != null)
					pricingDataElement.setRequirementRateIndex(rqtIndexE);

				// Set the mask instrument
				Currency maskInstrE = (Currency)ccys.get(maskInstr);
				if (maskInstrE != null)
					pricingDataElement.setMaskInstrument(maskInstrE);

				// Set the mask index classification
				InterestRateIndexClassification maskIndexClsfE =
					(InterestRateIndexClassification)indexClassifications.get(maskIndexClsf);
				if (maskIndexClsfE != null)
					pricingDataElement.setMaskRateIndexClassification(maskIndexClsfE);

				// Set the purpose
				pricingDataElement.setPurpose(new Integer(purpose));

				return pricingDataElement;
			}

			else if (type.equalsIgnoreCase("CapFloorVolatilitySurfacePricingDataElement"))
			{
				// Load a CapFloorVolatilitySurfacePricingDataElement
				CapFloorVolatilitySurfacePricingDataElement pricingDataElement =
					CapFloorVolatilityFactory.newCapFloorVolatilitySurfacePricingDataElement();

				// Register the pricing data element with the corresponding transaction
				pricingDataElement = (CapFloorVolatilitySurfacePricingDataElement)
					getTransaction().registerObject(pricingDataElement);

				// Set the attributes from the hash map
				setPDEAttributes(pricingDataElement, props);

				// Purpose and the requirement and mask currencies are set by the shared helper for
				// both volatility surface types.
				setImpliedVolatilitySurfacePDEAttributes(pricingDataElement, props);

				// Set the rqt cap/floor type
				InterestRateOptionCalculator rqtIOF =
					(InterestRateOptionCalculator)ioFormulea.get(rqtCapFloorType);
				if (rqtIOF != null)
					pricingDataElement.setRequirementCapFloorType(rqtIOF);

				// Set the mask cap/floor type
				InterestRateOptionCalculator maskIOF =
					(InterestRateOptionCalculator)ioFormulea.get(maskCapFloorType);
				if (maskIOF != null)
					pricingDataElement.setMaskCapFloorType(maskIOF);

				// Set the rqt term
				pricingDataElement.setRequirementIndexTerm(newDatePeriod(rqtTerm));

				// Set the mask term
				pricingDataElement.setMaskIndexTerm(newDatePeriod(maskTerm));

				// Set the rqt index classification
				InterestRateIndexClassification rqtIndexClsfE =
					(InterestRateIndexClassification)indexClassifications.get(rqtIndexClsf);
				if (rqtIndexClsfE != null)
					pricingDataElement.setRequirementInterestRateIndexClassification(rqtIndexClsfE);

				// Set the mask index classification
				InterestRateIndexClassification maskIndexClsfE =
					(InterestRateIndexClassification)indexClassifications.get(maskIndexClsf);
				if (maskIndexClsfE != null)
					pricingDataElement.setMaskInterestRateIndexClassification(maskIndexClsfE);

				return pricingDataElement;
			}

			else if (type.equalsIgnoreCase("FXImpliedVolatilitySurfacePricingDataElement"))
			{
				// Load a FXImpliedVolatilitySurfacePricingDataElement
				FXImpliedVolatilitySurfacePricingDataElement pricingDataElement =
					(FXImpliedVolatilitySurfacePricingDataElement)
					getTransaction().registerObject(
						FXVolatilityFactory.newFXImpliedVolatilitySurfacePricingDataElement());

				// Set the attributes from the hash map
				setPDEAttributes(pricingDataElement, props);

				setImpliedVolatilitySurfacePDEAttributes(pricingDataElement, props);

				// Set the rqt settled instrument
				Currency rqtSettledInstrE = (Currency)ccys.get(rqtSettledInstr);
				if (rqtSettledInstrE != null)
					pricingDataElement.setRequirementSettledCurrency(rqtSettledInstrE);

				// Set the mask settled instrument
				Currency maskSettledInstrE = (Currency)ccys.get(maskSettledInstr);
				if (maskSettledInstrE != null)
					pricingDataElement.setMaskSettledCurrency(maskSettledInstrE);

				return pricingDataElement;
			}
		}
		catch (Exception e)
		{
			logError("Error loading pricing data element", e);
			return null;
		}
		// A Type that matches none of the three names yields null with no error logged.
		return null;
	}

	/**
	 * Loads the pricingDataElements that exist in an XML file.
	 *
	 * @param aFileName fileName file spec to the XML file.
	 *
	 * @return false if the loading of the file fails; true otherwise.
	 */
	public boolean loadPricingDataElements4_0(String aFileName)
	{
		// The callback is invoked by name for each loaded element
		return loadNewObjects("PricingDataElement", aFileName, "loadPricingDataElement");
	}

	/**
	 * Loads the pricing data maps reference data.
	 *
	 * @return always true.
	 */
	protected boolean loadPricingDataMaps(){
		pricingDataMaps = new HashMap();

		Vector objs = getTransaction().readAllObjects(PricingDataMap.class);

		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			pricingDataMaps.put(ne.getShortName(), ne);
        }

		return true;
	}

	/**
	 * Returns a DatePeriod that is created from the String representation that is passed in.
	 *
	 * @param term the string representation of the date period
	 *
	 * @return a DatePeriod that is created from the String representation that is passed in.
	 */
	protected DatePeriod newDatePeriod(String term){

		// Each unit defaults to zero when its letter is absent; for example "1Y6M" gives 1 year, 6
		// months, 0 days.
		int years = 0;
		int months = 0;
		int days = 0;

		// Null or empty input gives a zero period.
		if(term != null && term.length() > 0){

			// Units are read in the order Y, M, D, each number starting right after the previous
			// unit letter, so a term written as "6M1Y" makes the month substring run backwards and
			// throw.
			int numUnitsIdx = term.indexOf('Y');
			int numStartIdx = 0;

			if (numUnitsIdx >= 0) {
				// A non-numeric number part throws NumberFormatException, which propagates to the
				// caller.
				years = new Integer(term.substring(numStartIdx, numUnitsIdx)).intValue();
				numStartIdx = numUnitsIdx + 1;
			}

			numUnitsIdx = term.indexOf('M');
			if (numUnitsIdx >= 0) {
				months = new Integer(term.substring(numStartIdx, numUnitsIdx)).intValue();
				numStartIdx = numUnitsIdx + 1;
			}

			numUnitsIdx = term.indexOf('D');
			if (numUnitsIdx >= 0) {
				days = new Integer(term.substring(numStartIdx, numUnitsIdx)).intValue();
				numStartIdx = numUnitsIdx + 1;
			}
		}

		return DateTimeFactory.newDatePeriod(years, months, days);
	}

	/**
	 * Sets the attributes shared by implied volatility surface elements; lookups that miss leave
	 * the attribute unset.
	 */
	protected void setImpliedVolatilitySurfacePDEAttributes(ImpliedVolatilitySurfacePricingDataElement pde, HashMap props){

		String purpose = (String)props.get(PURPOSE_KEY);
		String rqtInstr = (String)props.get(RQT_INSTR_KEY);
		String maskInstr = (String)props.get(MASK_INSTR_KEY);

		// Set the purpose
		pde.setPurpose(new Integer(purpose));

		// Set the rqt instrument
		Currency rqtInstrE = (Currency)ccys.get(rqtInstr);
		if (rqtInstrE != null)
			pde.setRequirementInstrument(rqtInstrE);

		// Set the mask instrument
		Currency maskInstrE = (Currency)ccys.get(maskInstr);
		if (maskInstrE != null)
			pde.setMaskInstrument(maskInstrE);

	}

	/**
	 * Sets the common pricing data element attributes.  Note that the calling
	 * method is responsible for handling any pricing data element type
	 * specific elements.
	 *
	 * @param pde the pricing data element of a specific type to set the
	 *            attributes on.  Caller is expected to handle any specific type
	 *            PDE attributes.
	 *
	 * @param props the hash of properties that contain the attributes to
	 *            set on the pricing data element.
	 */
	protected void setPDEAttributes (PricingDataElement pde, HashMap props) {

		// Unlike the named loaders, only the common Entity attributes are set here, and the data
		// map is optional.
		String pricingDataMap = (String)props.get(PRICING_DATA_MAP_KEY);

		//Set the common Entity attributes.
		setEntityAttributes(pde, props);

		// Cross reference the Pricing Data Map
		PricingDataMap pdm = (PricingDataMap)pricingDataMaps.get(pricingDataMap);
		if (pdm != null)
			pde.setPricingDataMap(pdm);

	}

	/**
	 * Launch function for the Pricing Data Element loader application from the command line.
	 * @param args the command line switches.
	 */
	public static void main(String[] args) {

		// Create the loader application object
		PricingDataElementLoaderC loader = new PricingDataElementLoaderC();

		try {
			// Set the options
			loader.setOptions(args);

			// Run the loader application
			loader.run();
		}
		catch (Exception e) {
			loader.logError("Error loading pricing data elements", e);
		}
	}
}
