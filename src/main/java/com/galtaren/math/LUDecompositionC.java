package com.galtaren.math;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.DecompositionSolver;
import org.apache.commons.math.linear.LUDecompositionImpl;

/**
 * The LU decomposition with partial pivoting of a square matrix, over Commons Math.
 */
public class LUDecompositionC implements LUDecomposition {
    private final LUDecompositionImpl lu;

    /**
     * Building does not fail on a singular matrix. Only the solve methods reject it.
     */
    public LUDecompositionC(double[][] A) {
        lu = new LUDecompositionImpl(new Array2DRowRealMatrix(A));
    }

    /**
     * Checked on every solve, so a singular matrix always gives SingularMatrixException before the
     * library is asked to solve.
     */
    private DecompositionSolver solver() throws SingularMatrixException {
        DecompositionSolver solver = lu.getSolver();
        if (!solver.isNonSingular()) {
            throw new SingularMatrixException();
        }
        return solver;
    }

    public boolean isNonsingular() {
        return lu.getSolver().isNonSingular();
    }

    public double[][] getL() {
        return lu.getL().getData();
    }

    public double[][] getU() {
        return lu.getU().getData();
    }

    public int[] getPivot() {
        return lu.getPivot();
    }

    public double det() {
        return lu.getDeterminant();
    }

    public double[][] solve(double[][] B) throws SingularMatrixException {
        return solver().solve(new Array2DRowRealMatrix(B)).getData();
    }

    public double[] solve(double[] b) throws SingularMatrixException {
        return solver().solve(b);
    }
}
