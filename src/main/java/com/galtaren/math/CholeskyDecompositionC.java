package com.galtaren.math;

import com.galtaren.exception.IdcIllegalResultException;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.CholeskyDecompositionImpl;

/**
 * The Cholesky decomposition L L' of a symmetric positive definite matrix, over Commons Math.
 */
public class CholeskyDecompositionC implements CholeskyDecomposition {
    private final CholeskyDecompositionImpl chol;

    /**
     * @throws NotSymmetricPositiveDefiniteException if the matrix is not square, symmetric and
     * positive definite
     */
    public CholeskyDecompositionC(double[][] A) throws NotSymmetricPositiveDefiniteException {
        try {
            // The library performs the symmetry and positive-definiteness checks when the
            // decomposition is built.
            chol = new CholeskyDecompositionImpl(new Array2DRowRealMatrix(A));
        } catch (Exception e) {
            // Every failure maps to this one exception, including a non-square or ragged matrix.
            // The cause is not kept.
            throw new NotSymmetricPositiveDefiniteException();
        }
    }

    /**
     * @return true: a matrix that is not symmetric positive definite has no decomposition
     */
    public boolean isSPD() {
        return true;
    }

    public double[][] getL() {
        return chol.getL().getData();
    }

    public Matrix solve(Matrix B) throws IdcIllegalResultException {
        try {
            // If B's row count differs from the matrix's, the library throws. That error is
            // rethrown as IdcIllegalResultException with its message.
            return new MatrixC(chol.getSolver().solve(new Array2DRowRealMatrix(B.getArray())).getData());
        } catch (RuntimeException e) {
            throw new IdcIllegalResultException("CholeskyDecomposition.solve: " + e.getMessage(), e);
        }
    }
}
