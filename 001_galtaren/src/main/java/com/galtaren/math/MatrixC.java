package com.galtaren.math;

/**
 * A dense matrix of doubles, handing on to the JAMA matrix. Methods named like "addTo",
 * "multiplyBy" change this matrix and return it; the others return a new matrix.
 */
public class MatrixC implements Matrix, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final Jama.Matrix m;

    public MatrixC(int rows, int columns) {
        this(new Jama.Matrix(rows, columns));
    }

    public MatrixC(double[][] A) {
        this(new Jama.Matrix(A));
    }

    private MatrixC(Jama.Matrix m) {
        this.m = m;
    }

    private static Jama.Matrix jama(Matrix X) {
        return X instanceof MatrixC ? ((MatrixC) X).m : new Jama.Matrix(X.getArray());
    }

    public Matrix copy() {
        return new MatrixC(m.copy());
    }

    public Object clone() {
        return copy();
    }

    public double[][] getArray() {
        return m.getArray();
    }

    public double[][] getArrayCopy() {
        return m.getArrayCopy();
    }

    public double[] getColumnPackedCopy() {
        return m.getColumnPackedCopy();
    }

    public double[] getRowPackedCopy() {
        return m.getRowPackedCopy();
    }

    public int getRowDimension() {
        return m.getRowDimension();
    }

    public int getColumnDimension() {
        return m.getColumnDimension();
    }

    public double get(int i, int j) {
        return m.get(i, j);
    }

    public Matrix getMatrix(int i0, int i1, int j0, int j1) {
        return new MatrixC(m.getMatrix(i0, i1, j0, j1));
    }

    public Matrix getMatrix(int[] r, int[] c) {
        return new MatrixC(m.getMatrix(r, c));
    }

    public Matrix getMatrix(int i0, int i1, int[] c) {
        return new MatrixC(m.getMatrix(i0, i1, c));
    }

    public Matrix getMatrix(int[] r, int j0, int j1) {
        return new MatrixC(m.getMatrix(r, j0, j1));
    }

    public void set(int i, int j, double s) {
        m.set(i, j, s);
    }

    public void setMatrix(int i0, int i1, int j0, int j1, Matrix X) {
        m.setMatrix(i0, i1, j0, j1, jama(X));
    }

    public void setMatrix(int[] r, int[] c, Matrix X) {
        m.setMatrix(r, c, jama(X));
    }

    public void setMatrix(int[] r, int j0, int j1, Matrix X) {
        m.setMatrix(r, j0, j1, jama(X));
    }

    public void setMatrix(int i0, int i1, int[] c, Matrix X) {
        m.setMatrix(i0, i1, c, jama(X));
    }

    public Matrix transpose() {
        return new MatrixC(m.transpose());
    }

    public double norm1() {
        return m.norm1();
    }

    public double norm2() {
        return m.norm2();
    }

    public double normInf() {
        return m.normInf();
    }

    public double normF() {
        return m.normF();
    }

    public Matrix negate() {
        return new MatrixC(m.uminus());
    }

    public Matrix add(Matrix X) {
        return new MatrixC(m.plus(jama(X)));
    }

    public Matrix addTo(Matrix X) {
        m.plusEquals(jama(X));
        return this;
    }

    public Matrix subtract(Matrix X) {
        return new MatrixC(m.minus(jama(X)));
    }

    public Matrix subtractFrom(Matrix X) {
        m.minusEquals(jama(X));
        return this;
    }

    public Matrix arrayMultiply(Matrix X) {
        return new MatrixC(m.arrayTimes(jama(X)));
    }

    public Matrix arrayMultiplyBy(Matrix X) {
        m.arrayTimesEquals(jama(X));
        return this;
    }

    public Matrix arrayRightDivide(Matrix X) {
        return new MatrixC(m.arrayRightDivide(jama(X)));
    }

    public Matrix arrayRightDivideBy(Matrix X) {
        m.arrayRightDivideEquals(jama(X));
        return this;
    }

    public Matrix arrayLeftDivide(Matrix X) {
        return new MatrixC(m.arrayLeftDivide(jama(X)));
    }

    public Matrix arrayLeftDivideBy(Matrix X) {
        m.arrayLeftDivideEquals(jama(X));
        return this;
    }

    public Matrix multiply(double s) {
        return new MatrixC(m.times(s));
    }

    public Matrix multiplyBy(double s) {
        m.timesEquals(s);
        return this;
    }

    public Matrix multiply(Matrix X) {
        return new MatrixC(m.times(jama(X)));
    }

    /**
     * @return this matrix times the column vector X
     */
    public double[] multiply(double[] X) {
        return m.times(new Jama.Matrix(X, X.length)).getColumnPackedCopy();
    }

    public CholeskyDecomposition getCholeskyDecomposition() throws NotSymmetricPositiveDefiniteException {
        return new CholeskyDecompositionC(m.getArray());
    }

    public SingularValueDecomposition getSingularValueDecomposition() {
        return new SingularValueDecompositionC(m.getArray());
    }

    public int rank() {
        return m.rank();
    }

    public double condition() {
        return m.cond();
    }

    public double trace() {
        return m.trace();
    }
}
