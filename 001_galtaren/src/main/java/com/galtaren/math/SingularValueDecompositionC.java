package com.galtaren.math;

/**
 * The singular value decomposition U S V' of a matrix, handing on to JAMA's.
 */
public class SingularValueDecompositionC implements SingularValueDecomposition {
    private final Jama.SingularValueDecomposition svd;

    public SingularValueDecompositionC(double[][] A) {
        svd = new Jama.SingularValueDecomposition(new Jama.Matrix(A));
    }

    public double[][] getU() {
        return svd.getU().getArray();
    }

    public double[][] getV() {
        return svd.getV().getArray();
    }

    public double[] getSingularValues() {
        return svd.getSingularValues();
    }

    public double norm2() {
        return svd.norm2();
    }

    public double condition() {
        return svd.cond();
    }

    public int rank() {
        return svd.rank();
    }
}
