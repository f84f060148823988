package com.galtaren.math;

import com.galtaren.exception.IdcIllegalResultException;

/**
 * The Cholesky decomposition L L' of a symmetric positive definite matrix, handing on to JAMA's.
 */
public class CholeskyDecompositionC implements CholeskyDecomposition {
    private final Jama.CholeskyDecomposition chol;

    /**
     * @throws NotSymmetricPositiveDefiniteException if the matrix is not symmetric positive definite
     */
    public CholeskyDecompositionC(double[][] A) throws NotSymmetricPositiveDefiniteException {
        chol = new Jama.CholeskyDecomposition(new Jama.Matrix(A));
        if (!chol.isSPD()) {
            throw new NotSymmetricPositiveDefiniteException();
        }
    }

    public boolean isSPD() {
        return chol.isSPD();
    }

    public double[][] getL() {
        return chol.getL().getArray();
    }

    public Matrix solve(Matrix B) throws IdcIllegalResultException {
        try {
            return new MatrixC(chol.solve(new Jama.Matrix(B.getArray())).getArray());
        } catch (RuntimeException e) {
            throw new IdcIllegalResultException("CholeskyDecomposition.solve: " + e.getMessage(), e);
        }
    }
}
