package com.galtaren.math;

/**
 * Interface for classes performing LU Decompositions
 */
public interface LUDecomposition
{
  /**
   * Test for non-singularity
   * 
   * @return true if the upper triangular factor is non-singular
   */
  public boolean isNonsingular();

  /**
   * Return lower triangular factor
   * 
   * @return L
   */
  public double[][] getL();

  /**
   * Return upper triangular factor
   * 
   * @return U
   */
  public double[][] getU();

  /**
   * Returns pivot permutation vector
   * 
   * @return pivot vector
   */
  public int[] getPivot();

  /**
   * Returns the determinant of the original matrix
   * 
   * @return determinant
   */
  public double det();

  /**
   * Solves a matrix equation Ax=B
   * 
   * @param B
   *          a matrix to solve
   * @return X such that A.X = B
   */
  public double[][] solve(double[][] B) throws SingularMatrixException;

  /**
   * solves a matrix equation Ax=b
   * 
   * @param b
   *          a vector to solve
   * @return x such that A.x = b
   */
  public double[] solve(double[] b) throws SingularMatrixException;
}
