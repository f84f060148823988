package com.galtaren.finance.scenarioEngine;

import com.galtaren.exception.IdcAssertionException;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcIllegalResultException;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.interpolator.Interpolator;
import com.galtaren.finance.interpolator.InterpolatorFactory;

/** 
 * This class calculates the drift of risk factors according to 
 *	the risk-neutral process.  <p>
 * <i>currentRiskFactorValues</i> are assumed to be <b>market needs</b>:
 * <ul>
 *	<li>For curve risk factors, a market need is a discount factor at some term, in some currency.</li> 
 * 	<li>For equity risk factors, a market need is the price of some equity.</li> 
 * </ul>
 */
public class RiskNeutralDriftCalculatorC extends CalculatorC implements DriftCalculator
{
	/**
	 * Number of risk factors; every per-factor array (output, VCV rows, used flags) is indexed
	 * 0..size-1 by position in riskFactors.
	 */
	private transient int size;
	private transient RiskFactorParameter[] riskFactors;
	private transient double[][] VCV = null;
	private transient CurrencyInfo[] currencyInfo = null;
	private transient CurrencyInfo baseCurrencyInfo;
	private transient DriftRateTypeTable driftRateTypeTable = null;

	/**
	 * Money-market day count: term days are converted to year fractions, and annual rates are
	 * divided back to per-day drifts, with this value.
	 */
	private static double DAYSPERYEAR = 360.0;

	//-------------------------------------------------------------------------------------
	///	 Protected class CurrencyInfo contains information on how the risk factors affect rates
	//-------------------------------------------------------------------------------------
	protected class CurrencyInfo
	{
		protected Currency currency;
		protected InterestRateIndexClassification[] rateTypes = null;
		protected int eq_rfid = -1;  //stock price
		protected int fx_rfid = -1;  //FX rate for the currency
		/**
		 * One row per rate type. After convertCurveRfidVectorToIntArray each row is sorted by
		 * descending term, and row 0 holds the main rate type if it is present.
		 */
		protected int[][] curve_rfid = null;  //term structure
		protected int[][] term = null;  //tenor of each tranche of curve_rfid
		protected java.util.Vector curveRiskFactorIDs = new java.util.Vector();
		protected java.util.Vector curveRiskFactors = new java.util.Vector();
		protected java.util.Vector rateTypeVector = new java.util.Vector();
		protected Interpolator[] interpolator = null;
		protected InterestRateIndexClassification mainRateType;
		/**
		 * Scratch arrays of length numPoints + 1, refilled on every setUpInterpolators call; slot
		 * 0 is the zero-term anchor.
		 */
		protected int[][] termValues= null;
		protected double[][] curveRfValues = null;


		protected CurrencyInfo(Currency curr)
		{
			currency = curr;
			// driftRateTypeTable must already be set when a helper is built, otherwise this throws
			// a NullPointerException.
			mainRateType = driftRateTypeTable.getDriftRateType(curr);
		}


		/**
		 * Mark the risk factors used for this currency in the array.
		 */
		public void setUsed(boolean[] used)
		{
			if (fx_rfid >= 0)
				used[fx_rfid] = true;
			if (eq_rfid >= 0)
				used[eq_rfid] = true;
			if (curve_rfid != null)
			{
				int numRateTypes = curve_rfid.length;
				for (int rateTypeIndex = 0; rateTypeIndex < numRateTypes; rateTypeIndex++)
				{
					int numPoints = curve_rfid[rateTypeIndex].length;
					for (int pointIndex = 0; pointIndex < numPoints; pointIndex++)
						used[curve_rfid[rateTypeIndex][pointIndex]] = true;
				}
			}
		}


		/**
		 * Add the risk factor to this currency's helper
		 */
		public void addRiskFactor(CurrencyRiskFactorParameter aRiskFactor, int riskFactorIndex)
		{
			if (aRiskFactor instanceof FxRiskFactorParameter)
			{
				IdcAssertionException.assertTrue(fx_rfid == -1, "An FX risk factor has already been identified for currency " + currency + " (" + fx_rfid + ')');
				fx_rfid = riskFactorIndex;
				mainRateType = (driftRateTypeTable == null) 
					? null
					: driftRateTypeTable.getDriftRateType(currency);
			}
			else if (aRiskFactor instanceof CurveRiskFactorParameter)
			{
				CurveRiskFactorParameter crf = (CurveRiskFactorParameter)aRiskFactor;
				InterestRateIndexClassification rateType = crf.getRateType();
				if (!rateTypeVector.contains(rateType))
					rateTypeVector.addElement(rateType);
				curveRiskFactors.addElement(crf);
				// The two vectors grow in step, so the nth ID belongs to the nth curve factor.
				curveRiskFactorIDs.addElement(new Integer(riskFactorIndex));
			}
			else if (aRiskFactor instanceof EquityRiskFactorParameter)
			{
				IdcAssertionException.assertTrue(eq_rfid == -1, "An equity index factor has already been identified for currency " + currency + " (" + eq_rfid + ')');
				eq_rfid = riskFactorIndex;
			}
		}

		/**
		 * Converts each discount factor df into a simple rate 1/df - 1. For example, df = 0.98
		 * gives about 0.0204. Points are written from the back because curve_rfid is sorted by
		 * descending term, which leaves the terms ascending from index 1 up. Points whose id lies
		 * beyond the input are packed into the front slots as (0, 0.0).
		 */
		public void setUpInterpolators(double[] currentRiskFactorValues)
		{
			if (curve_rfid == null)
				return;
			int inputLength = currentRiskFactorValues.length;//risk factor count

			int numRateTypes = rateTypes.length;
			for (int rateTypeIndex = 0; rateTypeIndex < numRateTypes; rateTypeIndex++)
			{
				int numPoints = curve_rfid[rateTypeIndex].length;
				int[] rateTermValues = termValues[rateTypeIndex];
				double[] rateCurveRfValues = curveRfValues[rateTypeIndex];
				int frontIndex = 1;
				int backIndex = numPoints;
				rateTermValues[0] = 0;
				rateCurveRfValues[0] = 0.0;
				for (int pointIndex = 0; pointIndex < numPoints; pointIndex++)
				{
					int rateTerm = term[rateTypeIndex][pointIndex];
					int crfid = curve_rfid[rateTypeIndex][pointIndex];
					if (crfid < inputLength)
					{
						double df = currentRiskFactorValues[crfid];
						rateTermValues[backIndex] = rateTerm;
						rateCurveRfValues[backIndex] = (1.0 / df) - 1.0;
						backIndex--;
					}
					else
					{
						rateTermValues[frontIndex] = 0;
						rateCurveRfValues[frontIndex] = 0.0;
						frontIndex++;
					}
				}
				interpolator[rateTypeIndex].setXandYValues(rateTermValues, rateCurveRfValues);
			}
		}

		/**
		 * Determine drift values for this currency (i.e. the drifts on the curve points and FX rate)
		 */
		public void calculateDrift(double[] output, double baseShortRate_0)
			throws ScenarioEngineException
		{
			if (curve_rfid == null)
			{
				// no curve risk factors for this currency: zero drift
				if (fx_rfid >= 0)
					output[fx_rfid] = 0.0;
				if (eq_rfid >= 0)
					output[eq_rfid] = 0.0;
				return;
			}

			double shortRate_0 = getForwardRate(0);

			// The FX drift is the base currency short rate minus this currency's short rate.
			RiskFactorParameter fxrf = null;
			if (fx_rfid >= 0)
			{
				double drift = baseShortRate_0 - shortRate_0;
				output[fx_rfid] = drift / DAYSPERYEAR;
				fxrf = riskFactors[fx_rfid];
			}

			EquityRiskFactorParameter eqrf = null;
			if (eq_rfid >= 0)
			{
				eqrf = (EquityRiskFactorParameter)riskFactors[eq_rfid];
				// Equity drift is the short rate less the dividend. When the currency also has an
				// FX factor, the covariance with it is subtracted, which is the quanto adjustment
				// into the base measure.
				double drift = shortRate_0 - eqrf.getDividend(); 
				if (fx_rfid != -1)
					drift -= VCV[fx_rfid][eq_rfid];
				output[eq_rfid] = drift / DAYSPERYEAR;
			}
			
			int numRateTypes = rateTypes.length;
			for (int rateTypeIndex = 0; rateTypeIndex < numRateTypes; rateTypeIndex++)
			{
				int numPoints = curve_rfid[rateTypeIndex].length;
				Interpolator interp = interpolator[rateTypeIndex];
				// Each curve drifts toward its own short rate, so the rate type at index 0 in the
				// line above is only used for the FX and equity drifts.
				shortRate_0 = getForwardRate(interp, 0);
				for (int pointIndex = 0; pointIndex < numPoints; pointIndex++)
				{
					int rfid = curve_rfid[rateTypeIndex][pointIndex];
					int cterm = term[rateTypeIndex][pointIndex];
					double rate = getForwardRate(interp, cterm);
					double drift = (shortRate_0 - rate) / DAYSPERYEAR;
					// The same quanto correction applies to curve points of a foreign currency.
					// The base currency has no FX factor, so its points get no correction.
					if (fxrf != null)
						drift -= VCV[fx_rfid][rfid] / DAYSPERYEAR;
					output[rfid] = drift;
				}
			}
		}
		

		/**
		 * Calculate the discount factor for term "term"
		 */
		protected double getDiscountFactor(Interpolator interp, int term)
		{
			// This function uses the interest rate directly.
			//This is technically correct when using discrete compounding, not continuous compounding.
			return 1.0 / (1.0 + interp.interpolate(term));
		}

		/**
		 * Calculate the forward rate at term "term".
		 */
		protected double getForwardRate(Interpolator interp, int term)
		{
			// Consider the rate to be applied _after_ the value date.
			double discountFactor = 1.0 / (1.0+interp.interpolate(term + 1));

			double result;
			if (term == 0)
			{
				result = -Math.log(discountFactor) * DAYSPERYEAR;
			}
			else
			{
				// carry the current discount factor back one day
				discountFactor *= 1.0+interp.interpolate(term-1);
				result = -Math.log(discountFactor) * DAYSPERYEAR * 0.5;
			}
			return result;
		}

		protected double getDiscountFactor(int term)
		{
			return getDiscountFactor(interpolator[0], term);
		}

		protected double getForwardRate(int term)
			throws ScenarioEngineException
		{
			return getForwardRate(interpolator[0], term);
		}


		/**
		 * Convert the collected curve risk factors into per-rate-type arrays
		 */
		protected void convertCurveRfidVectorToIntArray()
			throws ScenarioEngineException
		{
			if (curveRiskFactors.size() > 0)
			{
				int numRateTypes = rateTypeVector.size();
				if (numRateTypes == 0)
					throw new RiskFactorSetException(currency);
				rateTypes = new InterestRateIndexClassification[numRateTypes];
				interpolator = new Interpolator[numRateTypes];
				int[] numPointsPerRateType = new int[numRateTypes];
				for (int rateTypeIndex = 0; rateTypeIndex < numRateTypes; rateTypeIndex++)
				{
					numPointsPerRateType[rateTypeIndex] = 0;
					rateTypes[rateTypeIndex] = (InterestRateIndexClassification)rateTypeVector.elementAt(rateTypeIndex);
					interpolator[rateTypeIndex] = InterpolatorFactory.newLinearInterpolator();
					//Always add a zero point: 0.0%
					interpolator[rateTypeIndex].addXandY(0, 0.0);
				}
				// Set to null so no further rate type can be added after the arrays are sized.
				// Calling addRiskFactor after this point with a curve factor would throw.
				rateTypeVector = null;

				// Count the number of points on each curve
				java.util.Enumeration rfEnum = curveRiskFactors.elements();
				while (rfEnum.hasMoreElements())
				{
					CurveRiskFactorParameter crf = (CurveRiskFactorParameter)rfEnum.nextElement();
					for (int rateTypeIndex = 0; rateTypeIndex < numRateTypes; rateTypeIndex++)
					{
						// Rate types are compared by reference, so equal but distinct instances
						// would not be counted on the same curve.
						if (crf.getRateType() == rateTypes[rateTypeIndex])
						{
							numPointsPerRateType[rateTypeIndex]++;
							break;
						}
					}
				}

				curve_rfid = new int[numRateTypes][];
				term = new int[numRateTypes][];
				termValues= new int[numRateTypes][];
				curveRfValues = new double[numRateTypes][];
				for (int rateTypeIndex = 0; rateTypeIndex < numRateTypes; rateTypeIndex++)
				{
					int numPoints = numPointsPerRateType[rateTypeIndex];
					curve_rfid[rateTypeIndex] = new int[numPoints];
					term[rateTypeIndex] = new int[numPoints];
					// One extra slot is kept for the zero-term anchor that setUpInterpolators
					// writes at index 0.
					termValues[rateTypeIndex] = new int[numPoints + 1];
					curveRfValues[rateTypeIndex] = new double[numPoints + 1];
					// Reset so that the fill pass below can reuse this array as a per-rate-type
					// write cursor.
					numPointsPerRateType[rateTypeIndex] = 0;
				}

				rfEnum = curveRiskFactors.elements();
				java.util.Enumeration rfIdEnum = curveRiskFactorIDs.elements();
				while (rfEnum.hasMoreElements())
				{
					CurveRiskFactorParameter crf = (CurveRiskFactorParameter)rfEnum.nextElement();
					int rfid = ((Integer)rfIdEnum.nextElement()).intValue();
					for (int rateTypeIndex = 0; rateTypeIndex < numRateTypes; rateTypeIndex++)
					{
						if (crf.getRateType() == rateTypes[rateTypeIndex])
						{
							int pointIndex = numPointsPerRateType[rateTypeIndex]++;
							curve_rfid[rateTypeIndex][pointIndex] = rfid;
							term[rateTypeIndex][pointIndex] = crf.getTerm().asDays();
							break;
						}
					}
				}

				//now sort terms in descending order, such that 
				//	term[rateTypeIndex][pointIndex] >= term[rateTypeIndex][pointIndex+1]
				// by a simple bubble-sort algorithm
				for (int rateTypeIndex = 0; rateTypeIndex < numRateTypes; rateTypeIndex++)
				{
					for (int pointIndex0 = numPointsPerRateType[rateTypeIndex]; pointIndex0 > 0; pointIndex0--)
					{
						for (int pointIndex = 1; pointIndex < pointIndex0; pointIndex++)
						{
							if (term[rateTypeIndex][pointIndex-1] < term[rateTypeIndex][pointIndex])
							{
								// Swap them
								int temp = term[rateTypeIndex][pointIndex-1];
								term[rateTypeIndex][pointIndex-1] = term[rateTypeIndex][pointIndex];
								term[rateTypeIndex][pointIndex] = temp;

								temp = curve_rfid[rateTypeIndex][pointIndex-1];
								curve_rfid[rateTypeIndex][pointIndex-1] = curve_rfid[rateTypeIndex][pointIndex];
								curve_rfid[rateTypeIndex][pointIndex] = temp;
							}
						}
					}
				}
				// Must run after the arrays exist, because it swaps the rows of the main rate type
				// into index 0.
				setMainRateType();
			}
			else
			{
				interpolator = null;
			}

			curveRiskFactors = null;
			curveRiskFactorIDs = null;
		}

		/**
		 * Moves the drift rate type's rows to index 0 so that the single-argument
		 * getForwardRate/getDiscountFactor use it. If the currency has no such curve, the order is
		 * left unchanged.
		 */
		protected void setMainRateType()
		{
			int numRateTypes = rateTypes == null ? 0 : rateTypes.length;		
			mainRateType = driftRateTypeTable.getDriftRateType(currency);
			int rateTypeIndex = 0;
			while (rateTypeIndex < numRateTypes)
			{
				if (rateTypes[rateTypeIndex] == mainRateType)
				{
					if (rateTypeIndex > 0)
					{
						// Swap them
						rateTypes[rateTypeIndex] = rateTypes[0];
						rateTypes[0] = mainRateType;
						int[] tempIntArray = curve_rfid[0];
						curve_rfid[0] = curve_rfid[rateTypeIndex];
						curve_rfid[rateTypeIndex] = tempIntArray;
						tempIntArray = term[0];
						term[0] = term[rateTypeIndex];
						term[rateTypeIndex] = tempIntArray;
						tempIntArray = termValues[0];
						termValues[0] = termValues[rateTypeIndex];
						termValues[rateTypeIndex] = tempIntArray;
						double[] tempDoubleArray = curveRfValues[0];
						curveRfValues[0] = curveRfValues[rateTypeIndex];
						curveRfValues[rateTypeIndex] = tempDoubleArray;
					}
					break;
				}
				rateTypeIndex++;
			}
		}
	}

	//-------------------------------------------------------------------------------------
	///	 Returns an array of the drift for each risk factor.
	//	<i>currentRiskFactorValues</i> are treated as discount factors for the curve risk factors.
	//-------------------------------------------------------------------------------------

	@Override
	public double[] calculateDrift(double[] currentRiskFactorValues)
		throws ScenarioEngineException
	{
		double[] drifts = new double[size];
		calculateDrift(currentRiskFactorValues, drifts);
		return drifts;
	}

	//-------------------------------------------------------------------------------------
	// Writes the drift for each risk factor into output.
	//-------------------------------------------------------------------------------------

	@Override
	public void calculateDrift(double[] currentRiskFactorValues, double[] output)
		throws ScenarioEngineException
	{
		if (riskFactors == null)
			throw new MethodPrecedenceException("setRiskFactors", "calculateDrift");
		if (VCV == null)
			throw new MethodPrecedenceException("setVcvMatrix", "calculateDrift");
		if (currentRiskFactorValues == null)
			throw new IllegalArgumentException("currentRiskFactorValues==null");
		if (output == null)
			throw new IllegalArgumentException("output==null");

		//Set up interpolators for each currency
		int numCurrencies = currencyInfo.length;
		for (int currencyIndex = 0; currencyIndex < numCurrencies; currencyIndex++)
			currencyInfo[currencyIndex].setUpInterpolators(currentRiskFactorValues);
		
		// Cache the base currency short rate for use by every currency.
		IdcAssertionException.assertTrue(baseCurrencyInfo.interpolator != null,
			"no interpolators for base currency helper");
		// The base helper's own FX drift is never written, because it has no FX factor (fx_rfid ==
		// -1).
		double baseShortRate_0 = baseCurrencyInfo.getForwardRate(0);

		for (int currencyIndex = 0; currencyIndex < numCurrencies; currencyIndex++)
		{
			currencyInfo[currencyIndex].calculateDrift(output, baseShortRate_0);
		}
	}

	//-------------------------------------------------------------------------------------
	/// Return an instance of this object to be used as a session instance. 
	//	This implementation simply clones the calculator and resets the risk factor data. 
	//-------------------------------------------------------------------------------------

	@Override
	public Calculator getSessionInstance()
	{
		RiskNeutralDriftCalculatorC temp = null;
		try
		{
			// The clone is shallow, so reset() detaches the session copy from the shared
			// configuration. setRiskFactors and setVcvMatrix must be called again on it.
			temp = (RiskNeutralDriftCalculatorC)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IdcIllegalResultException(e);
		}
		temp.reset();
		return temp;
	}

	protected void reset()
	{
		size = 0;
		riskFactors = null;
		VCV = null;
		currencyInfo = null;
		baseCurrencyInfo = null;
		driftRateTypeTable = null;
	}

	@Override
	public void setDriftRateTypeTable(DriftRateTypeTable table)
	{
		if (table == null)
			throw new IdcIllegalArgumentException("table==null");
		driftRateTypeTable = table;
		// Already-built helpers re-pick their main curve under the new table.
		if (currencyInfo != null)
		{
			for (int currencyIndex = 0; currencyIndex < currencyInfo.length; currencyIndex++)
				currencyInfo[currencyIndex].setMainRateType();
		}
	}

	//-------------------------------------------------------------------------------------
	/// This method needs to be called before performing drift calculations. 
	/// It acquires all the configuration data for subsequent drift calculations. 
	//	The base currency is determined here
	//-------------------------------------------------------------------------------------

	@Override
	public void setRiskFactors(RiskFactorParameter[] riskFactors)
		throws ScenarioEngineException
	{
		if (riskFactors == null)
			throw new IdcIllegalArgumentException("riskFactors==null");
		this.riskFactors = riskFactors;
		// Recorded before the empty check, so a rejected empty array still leaves riskFactors set.
		size = riskFactors.length;
		if (size == 0)
			throw new IdcIllegalArgumentException("riskFactors.length==0");

		java.util.Vector currencies = new java.util.Vector();
		// First off, get all relevant currencies
		for (int riskFactorIndex = 0; riskFactorIndex < size; riskFactorIndex++)
		{
			RiskFactorParameter aRiskFactor = riskFactors[riskFactorIndex];
			if (aRiskFactor instanceof CurrencyRiskFactorParameter)
			{
				Currency curr = ((CurrencyRiskFactorParameter)aRiskFactor).getCurrency();
				if (curr == null)
					throw new RiskFactorCurrencyException(aRiskFactor);
				if (!currencies.contains(curr)) 
					currencies.addElement(curr);
			}
		}

		int numCurrencies = currencies.size();
		if (numCurrencies <= 0)
			throw new RiskFactorException("no valid currencies in risk factors");

		currencyInfo = new CurrencyInfo[numCurrencies];
		java.util.Hashtable tempCurrencyHash = new java.util.Hashtable(); //used for a temporary quick index only.
		for (int currencyIndex = 0; currencyIndex < numCurrencies; currencyIndex++)
		{
			Currency curr = (Currency)currencies.elementAt(currencyIndex);
			currencyInfo[currencyIndex] = new CurrencyInfo(curr);
			tempCurrencyHash.put(curr, currencyInfo[currencyIndex]);
		}

		// Assign each recognised risk factor to the helper for that currency
		for (int riskFactorIndex = 0; riskFactorIndex < size; riskFactorIndex++)
		{
			RiskFactorParameter aRiskFactor = riskFactors[riskFactorIndex];
			if (aRiskFactor instanceof CurrencyRiskFactorParameter)
			{
				Currency curr = ((CurrencyRiskFactorParameter)aRiskFactor).getCurrency();
				CurrencyInfo helper = (CurrencyInfo)tempCurrencyHash.get(curr);
				IdcAssertionException.assertTrue(helper != null,
					"No helper object available for currency ", curr);
				helper.addRiskFactor((CurrencyRiskFactorParameter)aRiskFactor, riskFactorIndex);
			}
		}

		// Now all risk factors are assigned, find the base currency
		for (int currencyIndex = 0; currencyIndex < numCurrencies; currencyIndex++)
		{
			CurrencyInfo helper = currencyInfo[currencyIndex];
			helper.convertCurveRfidVectorToIntArray();
			// The base currency is the one with no FX factor. All such helpers must refer to the
			// same currency, and at least one of them must have curves.
			if (helper.fx_rfid == -1)
			{
				if (baseCurrencyInfo == null)
					baseCurrencyInfo = helper;
				else
				{
					Currency b1 = baseCurrencyInfo.currency;
					Currency b2 = helper.currency;
					if (!b1.equals(b2))
						throw new RiskFactorSetBaseCurrencyException(b1, b2);
				}
			}
		}

		if ((baseCurrencyInfo != null) && (baseCurrencyInfo.curve_rfid != null))
		{
			// Now determine that all risk factors have been used
			boolean[] used = new boolean[size];
			for (int riskFactorIndex = 0; riskFactorIndex < size; riskFactorIndex++)
				used[riskFactorIndex] = false;
			for (int currencyIndex = 0; currencyIndex < numCurrencies; currencyIndex++)
				currencyInfo[currencyIndex].setUsed(used);
			
			int numUnaccounted = 0;
			for (int riskFactorIndex = 0; riskFactorIndex < size; riskFactorIndex++)
			{
				if (!used[riskFactorIndex])
					numUnaccounted++;
			}
			if (numUnaccounted > 0)
			{
				// Fail if the configuration would not drift some risk factors.
				throw new RiskFactorException("Drift Calculator configuration will not compute the drift for "
					+ numUnaccounted + " of the " + size + " risk factors.");
			}
		}
		else
			throw new ScenarioEngineException("Could not determine base currency from risk factor profiles. The base currency must have curve risk factors and must not have a FX risk factor.");
	}

	//-------------------------------------------------------------------------------------
	/// This method needs to be called after setRiskFactors and before performing drift calculations. 
	///	It acquires the covariances between the risk factors. 
	//-------------------------------------------------------------------------------------
	@Override
	public void setVcvMatrix(VcvMatrixParameter vcvMatrix)
	{
		if (riskFactors == null)
			throw new MethodPrecedenceException("setRiskFactors", "setVcvMatrix");
		if (vcvMatrix == null)
			throw new IdcIllegalArgumentException("vcvMatrix==null");
		// Symmetric copy: each pair is fetched once and mirrored into both triangles.
		VCV = new double[size][size]; 
		for (int i = 0; i < size; i++)
		{
			for (int j = 0; j < i; j++)
				VCV[j][i] = VCV[i][j] = vcvMatrix.getCovariance(riskFactors[i], riskFactors[j]);
			VCV[i][i] = vcvMatrix.getCovariance(riskFactors[i], riskFactors[i]);
		}
	}

	//-------------------------------------------------------------------------------------
	/// For diagnostic purposes.
	//-------------------------------------------------------------------------------------
	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder("RiskNeutralDriftCalculatorC{");
		// No separator is appended before the currency count, so the two counts run together in
		// the output.
		b.append( ((size > 0) ? (size + "") : "no") + " risk factors");
		if (currencyInfo != null)
			b.append(currencyInfo.length + " currencies");
		return b.toString();
	}
}
