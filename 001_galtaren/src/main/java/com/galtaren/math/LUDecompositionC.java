package com.galtaren.math;

/**
 * The LU decomposition with partial pivoting of a matrix, handing on to JAMA's.
 */
public class LUDecompositionC implements LUDecomposition {
    private final Jama.LUDecomposition lu;

    public LUDecompositionC(double[][] A) {
        lu = new Jama.LUDecomposition(new Jama.Matrix(A));
    }

    public boolean isNonsingular() {
        return lu.isNonsingular();
    }

    public double[][] getL() {
        return lu.getL().getArray();
    }

    public double[][] getU() {
        return lu.getU().getArray();
    }

    public int[] getPivot() {
        return lu.getPivot();
    }

    public double det() {
        return lu.det();
    }

    public double[][] solve(double[][] B) throws SingularMatrixException {
        if (!lu.isNonsingular()) {
            throw new SingularMatrixException();
        }
        return lu.solve(new Jama.Matrix(B)).getArray();
    }

    public double[] solve(double[] b) throws SingularMatrixException {
        if (!lu.isNonsingular()) {
            throw new SingularMatrixException();
        }
        return lu.solve(new Jama.Matrix(b, b.length)).getColumnPackedCopy();
    }
}
