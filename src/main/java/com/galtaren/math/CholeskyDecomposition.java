package com.galtaren.math;

import com.galtaren.exception.IdcIllegalResultException;

/**
 * Interface for CholeskyDecomposition objects
 */
public interface CholeskyDecomposition
{
    /**
     * Reports whether the decomposed matrix was symmetric positive definite.
     */
    public boolean isSPD();

    /**
     * Returns the triangular factor of the Cholesky Decomposition.
     */
    public double[][] getL();

    /**
     * Solves A.X = B
     * @param B A matrix
     * @return  X, where A.X = B
     */
    public Matrix solve(Matrix B) throws IdcIllegalResultException;
}
