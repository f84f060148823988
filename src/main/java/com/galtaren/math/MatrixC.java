package com.galtaren.math;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.SingularValueDecompositionImpl;

/**
 * A dense matrix of doubles over a Commons Math matrix. Methods named like "addTo" or
 * "multiplyBy" change this matrix and return it; the others return a new matrix.
 */
public class MatrixC implements Matrix, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Final, so the in-place methods change the elements but never this reference.
     */
    private final Array2DRowRealMatrix m;

    public MatrixC(int rows, int columns) {
        this.m = new Array2DRowRealMatrix(rows, columns);
    }

    public MatrixC(double[][] A) {
        // Wraps A without copying, so later changes to A show in this matrix and the reverse.
        this.m = new Array2DRowRealMatrix(A, false);
    }

    /**
     * The live backing array. Writes through it change this matrix.
     */
    private double[][] a() {
        return m.getDataRef();
    }

    private static double[][] data(Matrix X) {
        return X.getArray();
    }

    /**
     * The element-wise operations.
     */
    private interface Op {
        double apply(double x, double y);
    }

    private static final Op PLUS = new Op() { public double apply(double x, double y) { return x + y; } };
    private static final Op MINUS = new Op() { public double apply(double x, double y) { return x - y; } };
    private static final Op TIMES = new Op() { public double apply(double x, double y) { return x * y; } };
    private static final Op RIGHT_DIVIDE = new Op() { public double apply(double x, double y) { return x / y; } };
    /**
     * Divides y by x, so arrayLeftDivide computes X divided element-wise by this matrix.
     */
    private static final Op LEFT_DIVIDE = new Op() { public double apply(double x, double y) { return y / x; } };

    /**
     * Applies the operation to each element and the matching element of X, into target.
     */
    private MatrixC each(Op op, Matrix X, MatrixC target) {
        double[][] x = data(X);
        // Dimensions are compared by row count and the length of the first row of X.
        if (x.length != getRowDimension() || (x.length > 0 && x[0].length != getColumnDimension())) {
            throw new IllegalArgumentException("Matrix dimensions must agree.");
        }
        double[][] a = a();
        // target may be this matrix. Each element is read before it is written, so in-place use
        // gives the same result.
        double[][] t = target.a();
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[i].length; j++) {
                t[i][j] = op.apply(a[i][j], x[i][j]);
            }
        }
        return target;
    }

    private MatrixC sameSize() {
        return new MatrixC(getRowDimension(), getColumnDimension());
    }

    public Matrix copy() {
        // getData copies, so the new matrix shares no array with this one.
        return new MatrixC(m.getData());
    }

    /**
     * Returns copy(), a deep copy, without calling super.clone().
     */
    public Object clone() {
        return copy();
    }

    /**
     * Returns the backing array itself; getArrayCopy gives an independent one.
     */
    public double[][] getArray() {
        return a();
    }

    public double[][] getArrayCopy() {
        return m.getData();
    }

    public double[] getColumnPackedCopy() {
        int rows = getRowDimension();
        int cols = getColumnDimension();
        double[] packed = new double[rows * cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // Column-major order: in a 2x3 matrix, element (1,2) goes to 1 + 2*2 = 5.
                packed[i + j * rows] = a()[i][j];
            }
        }
        return packed;
    }

    public double[] getRowPackedCopy() {
        int rows = getRowDimension();
        int cols = getColumnDimension();
        double[] packed = new double[rows * cols];
        for (int i = 0; i < rows; i++) {
            // Row-major order: element (i,j) goes to i*cols + j.
            System.arraycopy(a()[i], 0, packed, i * cols, cols);
        }
        return packed;
    }

    public int getRowDimension() {
        return m.getRowDimension();
    }

    public int getColumnDimension() {
        return m.getColumnDimension();
    }

    public double get(int i, int j) {
        return a()[i][j];
    }

    /**
     * Row and column bounds are inclusive at both ends, as in range below.
     */
    public Matrix getMatrix(int i0, int i1, int j0, int j1) {
        return new MatrixC(m.getSubMatrix(i0, i1, j0, j1).getData());
    }

    public Matrix getMatrix(int[] r, int[] c) {
        return new MatrixC(m.getSubMatrix(r, c).getData());
    }

    public Matrix getMatrix(int i0, int i1, int[] c) {
        return getMatrix(range(i0, i1), c);
    }

    public Matrix getMatrix(int[] r, int j0, int j1) {
        return getMatrix(r, range(j0, j1));
    }

    public void set(int i, int j, double s) {
        a()[i][j] = s;
    }

    public void setMatrix(int i0, int i1, int j0, int j1, Matrix X) {
        setMatrix(range(i0, i1), range(j0, j1), X);
    }

    /**
     * Only the top-left r.length by c.length block of X is read.
     */
    public void setMatrix(int[] r, int[] c, Matrix X) {
        double[][] x = data(X);
        for (int i = 0; i < r.length; i++) {
            for (int j = 0; j < c.length; j++) {
                a()[r[i]][c[j]] = x[i][j];
            }
        }
    }

    public void setMatrix(int[] r, int j0, int j1, Matrix X) {
        setMatrix(r, range(j0, j1), X);
    }

    public void setMatrix(int i0, int i1, int[] c, Matrix X) {
        setMatrix(range(i0, i1), c, X);
    }

    private static int[] range(int from, int to) {
        // Inclusive: range(2,4) gives {2,3,4}. range(2,1) is empty and range(2,0) throws
        // NegativeArraySizeException.
        int[] r = new int[to - from + 1];
        for (int i = 0; i < r.length; i++) {
            r[i] = from + i;
        }
        return r;
    }

    public Matrix transpose() {
        return new MatrixC(m.transpose().getData());
    }

    /**
     * @return the largest column sum of absolute values
     */
    public double norm1() {
        double norm = 0;
        for (int j = 0; j < getColumnDimension(); j++) {
            double sum = 0;
            for (int i = 0; i < getRowDimension(); i++) {
                sum += Math.abs(a()[i][j]);
            }
            // Starts at 0, so a matrix with no columns has norm 0.
            norm = Math.max(norm, sum);
        }
        return norm;
    }

    /**
     * @return the largest singular value
     */
    public double norm2() {
        // Computes a full singular value decomposition on every call.
        return new SingularValueDecompositionImpl(m).getNorm();
    }

    /**
     * @return the largest row sum of absolute values
     */
    public double normInf() {
        double norm = 0;
        for (int i = 0; i < getRowDimension(); i++) {
            double sum = 0;
            for (int j = 0; j < getColumnDimension(); j++) {
                sum += Math.abs(a()[i][j]);
            }
            norm = Math.max(norm, sum);
        }
        return norm;
    }

    public double normF() {
        return m.getFrobeniusNorm();
    }

    public Matrix negate() {
        return new MatrixC(m.scalarMultiply(-1).getData());
    }

    public Matrix add(Matrix X) {
        return each(PLUS, X, sameSize());
    }

    public Matrix addTo(Matrix X) {
        return each(PLUS, X, this);
    }

    public Matrix subtract(Matrix X) {
        return each(MINUS, X, sameSize());
    }

    public Matrix subtractFrom(Matrix X) {
        return each(MINUS, X, this);
    }

    public Matrix arrayMultiply(Matrix X) {
        return each(TIMES, X, sameSize());
    }

    public Matrix arrayMultiplyBy(Matrix X) {
        return each(TIMES, X, this);
    }

    public Matrix arrayRightDivide(Matrix X) {
        return each(RIGHT_DIVIDE, X, sameSize());
    }

    public Matrix arrayRightDivideBy(Matrix X) {
        return each(RIGHT_DIVIDE, X, this);
    }

    public Matrix arrayLeftDivide(Matrix X) {
        return each(LEFT_DIVIDE, X, sameSize());
    }

    public Matrix arrayLeftDivideBy(Matrix X) {
        return each(LEFT_DIVIDE, X, this);
    }

    public Matrix multiply(double s) {
        return new MatrixC(m.scalarMultiply(s).getData());
    }

    public Matrix multiplyBy(double s) {
        // Scales the backing rows in place, unlike multiply(double), which returns a new matrix.
        for (double[] row : a()) {
            for (int j = 0; j < row.length; j++) {
                row[j] *= s;
            }
        }
        return this;
    }

    public Matrix multiply(Matrix X) {
        // Wraps the array of X without copying. The product is a new matrix.
        return new MatrixC(m.multiply(new Array2DRowRealMatrix(data(X), false)).getData());
    }

    /**
     * @return this matrix times the column vector X
     */
    public double[] multiply(double[] X) {
        // X needs one entry per column. The result has one entry per row.
        return m.operate(X);
    }

    public CholeskyDecomposition getCholeskyDecomposition() throws NotSymmetricPositiveDefiniteException {
        // Passes the backing array. The decomposition's matrix is built with the copying
        // constructor, so later changes here do not reach it.
        return new CholeskyDecompositionC(a());
    }

    public SingularValueDecomposition getSingularValueDecomposition() {
        return new SingularValueDecompositionC(a());
    }

    public int rank() {
        return new SingularValueDecompositionImpl(m).getRank();
    }

    public double condition() {
        return new SingularValueDecompositionImpl(m).getConditionNumber();
    }

    public double trace() {
        return m.getTrace();
    }
}
