package com.galtaren.finance.scenarioEngine;

import com.galtaren.finance.calculator.Calculator;

/**
 * Generator for correlated Gaussian random variables.
 */

public interface CorrelatedRandomNumberGenerator extends Calculator {
/**
 * Sets the Variance-Covariance matrix to be used in generating random variables.
 * (Only the upper triangle, including the main diagonal of the matrix is used.)
 * Does not do decomposition of VCV matrix.
 * 
 * @param vcv double[][] - upper triangular; symmetric
 */
public void setVCVMatrix(double [][] vcv);
/**
 * Sets the square matrix alpha used to correlate the random variables,
 * together with the volatility array.
 * 
 * Each component of each RV will be returned as:
 * 
 * RVscaled[i] = vol[i]*RV[i]
 * 
 * where RV[i] has vol[i]=1.
**/
public void setAlpha(double[][] alpha,double[] vol);
/**
 * @return the size of the RV vector.
 */
public int getSize();
/**
 * Method to generate an array of Gaussian correlated random variables.
 * 
 * @return double[] - Correlated Gaussian Random variables.
 */
public double [] getCorrelatedGaussianRandomVariables();
/**
 * Method to fill the given array with Gaussian correlated random variables.
 * @param output double[] - Array receiving the correlated RVs.
 */
public void getCorrelatedGaussianRandomVariables(double[] output);
/**
 * Sets the seed used to generate the random variables.
 */
public void setSeed(int userSeed);
/**
 *  @return current seed integer that was used for the current simulations.
 */
public int getSeed();
}
