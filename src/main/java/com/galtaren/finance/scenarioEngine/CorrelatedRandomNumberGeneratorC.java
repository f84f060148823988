/*
 * Produces vectors of correlated Gaussian random numbers: each draw takes independent standard
 * normals from java.util.Random, mixes them through the square matrix alpha and scales row i by
 * volatility[i]. Alpha comes either straight from setAlpha or, after setVCVMatrix, from a singular
 * value decomposition of the correlation matrix, computed on the first draw. Seeding is also
 * deferred and applied before the next draw after setSeed. getSessionInstance hands out a copy
 * with all of this state cleared, so a caller sets a matrix and a seed on it before drawing.
 */
package com.galtaren.finance.scenarioEngine;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcIllegalResultException;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.math.MathFactory;
import com.galtaren.math.Matrix;
import com.galtaren.math.SingularValueDecomposition;

import java.util.Random;

/**
 * Implementation of Gaussian correlated random numbers.
 */
public class CorrelatedRandomNumberGeneratorC extends CalculatorC implements com.galtaren.finance.scenarioEngine.CorrelatedRandomNumberGenerator {
        /**
         * Zero or positive; zero means seed() leaves the Random as it is.
         */
        transient private int                        theSeed;

        transient private double[][]     initialVCV;
        transient private double[]        volatility;

        transient private double[][]     alpha;

        transient private int                        numRVs;

        /**
         * setSeed and setVCVMatrix clear these flags so the next draw redoes that step; setAlpha
         * sets svdIsPerformed because it supplies alpha itself.
         */
        transient private boolean        isSeeded        = false;
        transient private boolean        svdIsPerformed        = false;

        transient private Random         uncorrelatedRNG;
/**
 * @see Calculator#getSessionInstance
 */
public Calculator getSessionInstance() {
    CorrelatedRandomNumberGeneratorC temp = null;
    try {
        // A shallow clone would share this instance's arrays and Random; reset gives the copy
        // fresh ones of its own.
        temp = (CorrelatedRandomNumberGeneratorC)super.clone();
    } catch (CloneNotSupportedException e) {
        throw new IdcIllegalResultException(e);
    }
    // Reset the transient state of the copy
    temp.reset();
    return temp;
}
/**
 * Clears the matrices, seed and random number source.
 */
protected void reset() {
    numRVs = 0;
    theSeed = 0;
    svdIsPerformed = false;
    isSeeded        = false;
    initialVCV = alpha = null;
    volatility = null;
    uncorrelatedRNG = new Random();
}
/**
 * Sets the variance-covariance matrix used to generate the correlated RVs.
 */
public void setVCVMatrix(double [][] VCV)
{
  // The number of rows fixes numRVs, and every row must have exactly that many entries.
  numRVs = VCV.length;
  initialVCV = new double[numRVs][numRVs];

  for(int rowIndex=0;rowIndex<numRVs;rowIndex++)
  {
    if(VCV[rowIndex].length != numRVs)
    {
        throw new NotSquareMatrixException();
    }
    for(int colIndex=0;colIndex<numRVs;colIndex++)
    {
      // The whole matrix is copied, but performSVD reads only the diagonal (through volatility)
      // and the upper triangle.
      initialVCV[rowIndex][colIndex] = VCV[rowIndex][colIndex];
    }
  }
  volatility = new double[numRVs];

  for(int index=0;index<numRVs;index++)
  {
     // Volatility is the square root of each variance; for example, diagonal entries of 4 and 9
     // give 2 and 3.
     volatility[index] = Math.sqrt(VCV[index][index]);
  }
  // Alpha is not rebuilt here; the next draw runs performSVD.
  svdIsPerformed = false;
}
/**
 * Sets the private member variable alpha that is used to generate the correlated RVs.
 */
public void setAlpha(double[][] userAlpha, double[] vol)
{
  if(userAlpha==null)
  {
    throw new IdcIllegalArgumentException("alpha==null");
  }
  numRVs = userAlpha.length;
  alpha = new double[numRVs][numRVs];

  for(int rowIndex=0;rowIndex<numRVs;rowIndex++)
  {
    if(userAlpha[rowIndex].length != numRVs)
    {
        throw new NotSquareMatrixException();
    }
    for(int colIndex=0;colIndex<numRVs;colIndex++)
    {
      alpha[rowIndex][colIndex] = userAlpha[rowIndex][colIndex];
    }
  }
  // A null vol means unit volatilities, so alpha alone sets the scale of the output.
  if((vol!=null) && (vol.length != numRVs))
  {
    throw new WrongSizeException("volatility",vol.length,numRVs);
  }
  volatility = new double[numRVs];
    if (vol != null) {
        for (int rowIndex=0;rowIndex<numRVs;rowIndex++) {
            volatility[rowIndex] = vol[rowIndex];
        }
    } else {
        for (int rowIndex=0;rowIndex<numRVs;rowIndex++) {
            volatility[rowIndex] = 1.0;
        }
    }
  // Marks alpha as ready, so the next draw uses it as given instead of overwriting it from
  // initialVCV.
  svdIsPerformed = true;
}
/**
 * @return int
 */
public int getSize()
{
        return numRVs;
}
/**
 * Seeds the random number source if a positive seed was set.
 */
protected void seed() {
    // Without a positive seed the Random keeps its existing state; isSeeded is set either way, so
    // this runs once per setSeed.
    if(theSeed > 0) {
        uncorrelatedRNG.setSeed(theSeed);
    }
    isSeeded = true;

}
/**
 * Computes alpha from the singular value decomposition of the correlation matrix.
 */
protected void performSVD()
{
 double[] sigma = new double[numRVs];

 double[][] correlationMatrix = new double[numRVs][numRVs];
  // Compute normalized VCV matrix
 for(int rowIndex=0;rowIndex<numRVs;rowIndex++) {
   // Correlation is covariance divided by the product of the volatilities: with variances 4 and 9
   // and covariance 1.2, the off-diagonal entry is 1.2 / (2 × 3) = 0.2. Only the upper triangle is
   // read and then mirrored, so the matrix is symmetric by construction.
   correlationMatrix[rowIndex][rowIndex] = 1.0;
   for(int colIndex=rowIndex+1;colIndex<numRVs;colIndex++) {
     correlationMatrix[rowIndex][colIndex]
       = correlationMatrix[colIndex][rowIndex]
       = initialVCV[rowIndex][colIndex]/(volatility[rowIndex]*volatility[colIndex]);
   }
 }

  // Now compute the SVD of normalized VCV

  Matrix X = MathFactory.newMatrix(correlationMatrix);
  SingularValueDecomposition SVD_results = X.getSingularValueDecomposition();

  double[][] U = SVD_results.getU();
  double[] w = SVD_results.getSingularValues();

  // The decomposition must return numRVs singular values and a U of size numRVs × numRVs.
  if(w.length != numRVs)
  {
    throw new WrongSizeException("singular values",w.length,numRVs);
  }
  if(U.length != numRVs)
  {
    throw new WrongSizeException("U columns",U.length,numRVs);
  }
  if(U[0].length != numRVs)
  {
    throw new WrongSizeException("U rows",U[0].length,numRVs);
  }

  // Column j of U is scaled by the square root of w[j]. For a symmetric positive semidefinite
  // correlation matrix the SVD matches its eigendecomposition, so alpha times its transpose equals
  // the correlation matrix, and the mixed normals carry that correlation.
  alpha = new double[numRVs][numRVs];
  for(int colIndex=0;colIndex<numRVs;colIndex++)
  {
    double sqrtW_j = Math.sqrt(w[colIndex]);
    for(int rowIndex=0;rowIndex<numRVs;rowIndex++)
    {
       alpha[rowIndex][colIndex] = sqrtW_j*U[rowIndex][colIndex];
    }
  }
  svdIsPerformed = true;
}
/**
 *  Method to generate an array of Gaussian correlated random variables.
 */
public double [] getCorrelatedGaussianRandomVariables() {
    // Allocates a new array on every call; the array form lets a caller reuse a buffer.
    double[] correlatedRVs = new double[numRVs];
    getCorrelatedGaussianRandomVariables(correlatedRVs);
    return correlatedRVs;
}
/**
 * Fills output with correlated RVs scaled by the volatilities.
 */
public void getCorrelatedGaussianRandomVariables(double[] output) {
    // Seeding and decomposition happen here, before the draws, so a setSeed or setVCVMatrix made
    // since the last call takes effect now. The output array must hold at least numRVs values.
    double[] uncorrelatedRVs = new double[numRVs];
    if(!isSeeded) {
        seed();
    }
    if(!svdIsPerformed) {
        performSVD();
    }
    for(int colIndex = 0;colIndex<numRVs;colIndex++) {
        uncorrelatedRVs[colIndex] = uncorrelatedRNG.nextGaussian();
    }
    for(int rowIndex=0;rowIndex<numRVs;rowIndex++) {
        output[rowIndex] = 0.0;
        for(int colIndex = 0;colIndex<numRVs;colIndex++) {
            output[rowIndex] += alpha[rowIndex][colIndex] * uncorrelatedRVs[colIndex];
        }
        // Scaling by volatility turns unit-variance correlated values into values with the input
        // covariances; in the 2 × 2 example, row 0 is multiplied by 2 and row 1 by 3.
        output[rowIndex] *= volatility[rowIndex];
    }
}
/**
 * @param seed int
 */
public void setSeed(int seed) {
        // A negative seed becomes 0, which leaves the generator unseeded; a positive seed repeats
        // the same sequence from the next draw as long as the matrices are unchanged.
        if (seed < 0)
              seed = 0;
    theSeed = seed;
    isSeeded = false;   // force new state
}
/**
 * @return int
 */
public int getSeed() {
        if(theSeed < 0)
                theSeed = 0;
        return theSeed;
}
/**
 * @return java.lang.String
 */
public String toString() {
    return new String("CorrelatedRandomNumberGeneratorC{size=" + getSize() + ",seed=" + getSeed() + '}');
}
}
