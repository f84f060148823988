package com.galtaren.finance.pricing;

import com.galtaren.exception.IdcRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A scenario batch pricing result that stores the risk MTM value followed by one value per scenario.
 *
 */
public class ScenarioBatchPricingResultC extends AggregatedPricingResultC implements ScenarioBatchPricingResult {

	/**
	 * These fields are written to the byte array header; the layout is the risk MTM value at index
	 * 0 and scenario n at index n+1.
	 */
	private int version = 1;
	private int riskMtmIndex = 0;
	private int scenarioResultsStartIndex = 1;
	/**
	 * Null until sized by the int constructor, initializeScenarioResults or
	 * setScenarioResultsByteArray; until then every accessor throws NullPointerException.
	 */
	private double[] scenarioResults;
	
	/**
	 * Sole Constructor.
	 */
	public ScenarioBatchPricingResultC() {
		super();
	}
	
	/**
	 * Alternate constructor that builds the container to store results for a set of scenarios
	 * 
	 * @param numberOfScenarios the number scenarios
	 */
	public ScenarioBatchPricingResultC(int numberOfScenarios) {
		this();
		// One extra slot holds the risk MTM value, for example 3 scenarios give an array of length
		// 4.
		scenarioResults = new double[numberOfScenarios+scenarioResultsStartIndex];
	}

	/** Overridden
	 * @see ScenarioBatchPricingResult#addResult(double, int)
	 */
	public boolean addResult(
		double result,
		int scenarioNumber) {
		// Results are summed per scenario, so many priceables can add to one batch; an index
		// outside 0 to the scenario count minus 1 throws ArrayIndexOutOfBoundsException.
		scenarioResults[scenarioNumber+scenarioResultsStartIndex] += result; 
		return true;
	}
	
	/** Overridden
	 * @see com.galtaren.finance.pricing.ScenarioBatchPricingResult#getMtmValue()
	 */
	public double getMtmValue() {
		// MTM and risk MTM are one stored value.
		return getRiskMtmValue();
	}
	
	/** Overridden
	 * @see com.galtaren.finance.pricing.ScenarioBatchPricingResult#getNumberOfScenarios()
	 */
	public int getNumberOfScenarios() {
		return scenarioResults.length-scenarioResultsStartIndex;
	}
	
	/** Overridden
	 * @see com.galtaren.finance.pricing.ScenarioBatchPricingResult#getRiskMtmValue()
	 */
	public double getRiskMtmValue() {
		return scenarioResults[riskMtmIndex];
	}

	/** Overridden
	 * @see ScenarioBatchPricingResult#getScenarioResult(int)
	 */
	public double getScenarioResult(int scenarioNumber) {
		return scenarioResults[scenarioNumber+scenarioResultsStartIndex];
	}

	/** Overridden
	 * @see ScenarioBatchPricingResult#getScenarioResults()
	 */
	public double[] getScenarioResults() {
		// Returns the live array, including the risk MTM slot at its head, so writes to it change
		// this result.
		return scenarioResults;
	}

	/**
	 * Returns the scenario results as a byte array
	 * 
	 * @return the scenario results byte array
	 * @throws IdcRuntimeException when a IOException is received
	 */
	public byte[] getScenarioResultsByteArray() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
		
			// Layout is four ints (version, risk MTM index, start index, array length) and then
			// every double in the array, risk MTM included. For 3 scenarios that is 16 + 4*8 = 48
			// bytes.
			dout.writeInt(version);
			dout.writeInt(riskMtmIndex);
			dout.writeInt(scenarioResultsStartIndex);
			int numberOfResults = scenarioResults.length;
			dout.writeInt(numberOfResults);
			
			for (int counter = 0; counter<numberOfResults; counter++) {
				dout.writeDouble(scenarioResults[counter]);
			}
			return bout.toByteArray();
			
		} catch (IOException exc) {
			throw new IdcRuntimeException(exc);
		}
	}

	/** Overridden
	 * @see ScenarioBatchPricingResult#initializeScenarioResults(int)
	 */
	public void initializeScenarioResults(int numberOfScenarios) {
		// Replaces the array, clearing any risk MTM value and scenario totals already stored.
		scenarioResults = new double[numberOfScenarios+scenarioResultsStartIndex];
	}
	
	/** Overridden
	 * @see com.galtaren.finance.pricing.ScenarioBatchPricingResult#setMtmValue(double)
	 */
	public void setMtmValue(double aValue) {
		// does nothing; the MTM value is the risk MTM value. See getMtmValue().
	}
	
	/** Overridden
	 * @see com.galtaren.finance.pricing.ScenarioBatchPricingResult#setRiskMtmValue(double)
	 */
	public void setRiskMtmValue(double aRiskMtmValue) {
		scenarioResults[riskMtmIndex] = aRiskMtmValue;
	}

	/**
	 * Sets the scenario results byte array.
	 *
	 * @param aByteArray the new scenario results byte array
	 * @throws IdcRuntimeException when a IOException is received
	 */
	public void setScenarioResultsByteArray(byte[] aByteArray) {
		try {
		    ByteArrayInputStream bin = new ByteArrayInputStream(aByteArray);
		    DataInputStream din = new DataInputStream(bin);
		
			// Reads the same order as getScenarioResultsByteArray; the index fields come from the
			// data, so the layout they describe is the one used afterward.
			version = din.readInt(); 
			riskMtmIndex = din.readInt();
			scenarioResultsStartIndex = din.readInt();
			int numberOfResults = din.readInt();
			// The array length is taken as written, so it already includes the risk MTM slot.
			scenarioResults = new double[numberOfResults];
			
			for (int counter = 0; counter<numberOfResults; counter++) {
				scenarioResults[counter] = din.readDouble();
			}
			
		} catch (IOException exc) {
			throw new IdcRuntimeException(exc);
		}		
	}

}
