/*
 * Builds a covariance matrix from RiskMetricsStatisticalData, with one entry for each pair of map
 * elements. generateVcvMatrix sizes a new matrix to the element count. addElements then walks the
 * elements in a triangular double loop and routes each pair to addDiagonalElement or
 * addNonDiagonalElement. Both helpers classify elements with getVcvGenerationCase and store values
 * through putCovariance. They pass an accumulated message string back through their return values,
 * so every missing price key is collected rather than stopping at the first. Only after all pairs
 * are visited does a non-null string become a VcvMatrixGeneratorException, so a matrix is returned
 * only when no lookup failed.
 */
package com.galtaren.finance.statisticalData;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.riskFactor.RiskFactor;
import com.galtaren.time.IdcDate;

import java.util.ListIterator;

public class VcvMatrixGeneratorC extends com.galtaren.finance.calculator.CalculatorC
	implements VcvMatrixGenerator {

		/**
		 * Strings are immutable, so the updated message text is returned and the caller must
		 * assign it back. For a diagonal pair both risk factors come from the same element.
		 */
		private String addDiagonalElement(VcvMatrix vcvMatrix, RiskFactor seriesNameA, RiskFactor seriesNameB, RiskMetricsStatisticalDataMapElement rmStatDataMapElement, RiskMetricsStatisticalData riskMetricsStatisticalData, String combinedExceptionString)
		{
			switch(getVcvGenerationCase(rmStatDataMapElement))
			{
				case 1:	//Price serires name exists & no volatility adjustment
					try
					{
						vcvMatrix.putCovariance(seriesNameA, seriesNameB, 
														riskMetricsStatisticalData.getPriceCovariance(rmStatDataMapElement.getSeriesName(), rmStatDataMapElement.getSeriesName())
														);
					}
					catch(StatisticalDataKeyNotFoundException statisticalDataKeyNotFoundException)
					{
						if(combinedExceptionString == null)
						{
							// Accumulation starts from empty text so the first message can be
							// appended.
							combinedExceptionString = new String();
						}
						combinedExceptionString = combinedExceptionString + '\n' + statisticalDataKeyNotFoundException.getDetailMessage();
					}
					break;
				case 2:	//Price series name exists & volatility adjustment
					try
					{
						vcvMatrix.putCovariance(seriesNameA, seriesNameB, 
														riskMetricsStatisticalData.getPriceCovariance(rmStatDataMapElement.getSeriesName(), rmStatDataMapElement.getSeriesName()) *
														rmStatDataMapElement.getVolatilityAdjustment()
														);
					}
					catch(StatisticalDataKeyNotFoundException statisticalDataKeyNotFoundException)
					{
						if(combinedExceptionString == null)
						{
							combinedExceptionString = new String();
						}
						combinedExceptionString = combinedExceptionString + statisticalDataKeyNotFoundException.getDetailMessage();						
					}
					break;
				case 3:	//No price series name & volatility adjustment
					// The variance comes from the adjustment alone: for an adjustment of 20,
					// (20/100)^2 = 0.04.
					vcvMatrix.putCovariance(seriesNameA, seriesNameB, 
			 			 Math.pow(rmStatDataMapElement.getVolatilityAdjustment()/100, (double)2));
					break;
				// No series name and no positive adjustment: nothing is stored for this pair. A
				// later getCovariance on it then throws VcvMatrixKeyNotFoundException.
				default: //Case 4

					
					break;
			}
			return combinedExceptionString;
		}
	
		private void addElements(RiskMetricsStatisticalData riskMetricsStatisticalData, IdcDate statDataDate, StatisticalDataMap statisticalDataMap, VcvMatrix vcvMatrix) throws VcvMatrixGeneratorException
		{
			VcvMatrixGeneratorException vcvMatrixGeneratorException = null; 
			
			// Outer and inner counters are 1-based positions in the same element list, which is
			// iterated afresh for each outer element.
			int outerLoop = 1;
			ListIterator outerLoopElementsIterator = statisticalDataMap.getStatisticalDataMapElements();
			RiskMetricsStatisticalDataMapElement outerRmStatDataMapElement = null;
			RiskMetricsStatisticalDataMapElement innerRmStatDataMapElement = null;
			String combinedExceptionString = null;
			
			while(outerLoopElementsIterator.hasNext())
			{
				outerRmStatDataMapElement = (RiskMetricsStatisticalDataMapElement)outerLoopElementsIterator.next();

				int innerLoop = 1;
				ListIterator innerLoopElementsIterator = statisticalDataMap.getStatisticalDataMapElements();
				while(innerLoopElementsIterator.hasNext())
				{			
					innerRmStatDataMapElement = (RiskMetricsStatisticalDataMapElement)innerLoopElementsIterator.next();
				
					// The inner walk stops at the outer position, so only pairs with inner <=
					// outer are visited. For 3 elements this gives (1,1), (2,1), (2,2), (3,1),
					// (3,2), (3,3), which is six entries, or n(n+1)/2, matching the capacity
					// VcvMatrixC reserves. Each off-diagonal pair is stored once, keyed
					// outer*inner.
					if(outerLoop == innerLoop)
					{
						combinedExceptionString = addDiagonalElement(vcvMatrix, outerRmStatDataMapElement.getPerturbedRiskFactor(), innerRmStatDataMapElement.getPerturbedRiskFactor(), innerRmStatDataMapElement, riskMetricsStatisticalData, combinedExceptionString);
						break;
					}
					else
					{	
						combinedExceptionString = addNonDiagonalElement(vcvMatrix, outerRmStatDataMapElement.getPerturbedRiskFactor(), innerRmStatDataMapElement.getPerturbedRiskFactor(), outerRmStatDataMapElement, innerRmStatDataMapElement, riskMetricsStatisticalData, combinedExceptionString);
					}
					innerLoop++;
				}
				outerLoop++;
			}
			
			// Any failure in either helper leaves a non-null string, and the exception carries all
			// collected messages.
			if(combinedExceptionString != null)
			{
				vcvMatrixGeneratorException = new VcvMatrixGeneratorException(combinedExceptionString);
				throw vcvMatrixGeneratorException;
			}
		}
		
	
		private String addNonDiagonalElement(VcvMatrix vcvMatrix, RiskFactor seriesNameA, RiskFactor seriesNameB, RiskMetricsStatisticalDataMapElement outerRmStatDataMapElement, RiskMetricsStatisticalDataMapElement innerRmStatDataMapElement, RiskMetricsStatisticalData riskMetricsStatisticalData, String combinedExceptionString)
		{
			// A real covariance is looked up only when both elements are case 1. Any other
			// combination stores 0 for the pair.
			if(getVcvGenerationCase(outerRmStatDataMapElement) == 1 && getVcvGenerationCase(innerRmStatDataMapElement) == 1)
			{	//Both the RiskMetricsStatisticalDataMapElement have series names and no volatility adjustment
				try
				{
					vcvMatrix.putCovariance(seriesNameA, seriesNameB,
															riskMetricsStatisticalData.getPriceCovariance(outerRmStatDataMapElement.getSeriesName(), innerRmStatDataMapElement.getSeriesName())
															);
				}
				catch(StatisticalDataKeyNotFoundException statisticalDataKeyNotFoundException)
				{
					if(combinedExceptionString == null)
					{
						combinedExceptionString = new String();
					}
					combinedExceptionString = combinedExceptionString + '\n' + statisticalDataKeyNotFoundException.getDetailMessage();
				}
			}
			else//At least one RiskMetricsStatisticalDataMapElement has no series name or has a volatility adjustment
			{
				vcvMatrix.putCovariance(seriesNameA, seriesNameB, (double)0);
			}
			return combinedExceptionString;
		}
	
		/**
		 * Generates a VCV matrix from the covariances held in the given RiskMetricsStatisticalData, using the
		 * StatisticalDataMap which relates each risk factor to a series name and volatility adjustment.
		 */
		public VcvMatrix generateVcvMatrix(RiskMetricsStatisticalData riskMetricsStatisticalData, IdcDate statDataDate, StatisticalDataMap statisticalDataMap)
			 throws VcvMatrixGeneratorException
		{
			// The element count sizes the hash table for the triangular number of entries that
			// addElements stores.
			VcvMatrix vcvMatrix = StatisticalDataFactory.newVcvMatrix(statisticalDataMap.getNumberOfStatisticalDataMapElements());
			addElements(riskMetricsStatisticalData, statDataDate, statisticalDataMap, vcvMatrix);
			return vcvMatrix;
		}	
	
		/**
		 * Ignores the base currency and calls generateVcvMatrix(riskMetricsStatisticalData, statDataDate, statisticalDataMap).
		 */	
		public VcvMatrix generateVcvMatrix(RiskMetricsStatisticalData riskMetricsStatisticalData, IdcDate statDataDate, StatisticalDataMap statisticalDataMap, Currency baseCurrency) throws VcvMatrixGeneratorException {
			return generateVcvMatrix(riskMetricsStatisticalData, statDataDate, statisticalDataMap);
		}

	
		private int getVcvGenerationCase(RiskMetricsStatisticalDataMapElement rmStatDataMapElement)
		{
			// A null series name is not equal to the empty string, so it takes the series-present
			// branch. An adjustment of zero or less counts as no adjustment, giving case 4 or case
			// 1.
			if("".equals(rmStatDataMapElement.getSeriesName()))
			{//Case no series name is present in mapping	
				if(rmStatDataMapElement.getVolatilityAdjustment() > 0)
				{
					return(3);
				}
				return(4);
			}
			else
			{//Case Series name is present
				if(rmStatDataMapElement.getVolatilityAdjustment() > 0)
				{
					return(2);
				}
				return(1);
			}	
		}

}
