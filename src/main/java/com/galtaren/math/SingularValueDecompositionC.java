package com.galtaren.math;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.SingularValueDecompositionImpl;

/**
 * The singular value decomposition U S V' of a matrix, over Commons Math.
 */
public class SingularValueDecompositionC implements SingularValueDecomposition {
    private final SingularValueDecompositionImpl svd;

    /**
     * The decomposition is computed once here, and the getters below only read its results.
     */
    public SingularValueDecompositionC(double[][] A) {
        svd = new SingularValueDecompositionImpl(new Array2DRowRealMatrix(A));
    }

    public double[][] getU() {
        return svd.getU().getData();
    }

    public double[][] getV() {
        return svd.getV().getData();
    }

    public double[] getSingularValues() {
        return svd.getSingularValues();
    }

    /**
     * The 2-norm of a matrix equals its largest singular value.
     */
    public double norm2() {
        return svd.getNorm();
    }

    /**
     * The condition number is the largest singular value divided by the smallest one.
     */
    public double condition() {
        return svd.getConditionNumber();
    }

    /**
     * This counts the singular values above a tolerance chosen by the library.
     */
    public int rank() {
        return svd.getRank();
    }
}
