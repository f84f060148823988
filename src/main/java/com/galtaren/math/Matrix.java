/*
 * Declares the contract of a matrix of doubles with row and column dimensions. It covers element
 * access and sub-matrix access by index ranges or index arrays, transposition, four norms,
 * arithmetic with scalars, vectors and other matrices, and decompositions with rank, condition and
 * trace. Only the signatures are given here; the behaviour comes from implementing classes.
 */
package com.galtaren.math;

public interface Matrix
{
    //Construction functions
    public Matrix copy();
    /**
     * Returns Object, matching the signature of Object.clone, while copy returns a Matrix.
     */
    public Object clone();
    public double[][] getArray(); 
    public double[][] getArrayCopy(); 
    public double[] getColumnPackedCopy(); 
    public double[] getRowPackedCopy(); 
    public int getRowDimension();
    public int getColumnDimension();
    public double get(int i, int j) ;
    public Matrix getMatrix(int i0, int i1, int j0, int j1);
    public Matrix getMatrix( int[] r, int[] c);
    public Matrix getMatrix(int i0, int i1, int[] c);
    public Matrix getMatrix( int[] r, int j0, int j1);
    public void set(int i, int j, double s);
    public void setMatrix( int i0, int i1, int j0, int j1, Matrix X );
    public void setMatrix( int[] r, int[] c, Matrix X );
    public void setMatrix( int[] r, int j0, int j1, Matrix X );
    public void setMatrix( int i0, int i1, int[] c, Matrix X );
    
    //transpose functions
    public Matrix transpose(); 

    
    //Norm functions
    public double norm1 ();
    public double norm2 ();
    public double normInf ();
    public double normF ();
    
    
    //Operation functions
    public Matrix negate ();
    public Matrix add ( Matrix X );
    public Matrix addTo ( Matrix X);
    public Matrix subtract ( Matrix X );
    public Matrix subtractFrom ( Matrix X );
    public Matrix arrayMultiply ( Matrix X );
    public Matrix arrayMultiplyBy ( Matrix X);
    public Matrix arrayRightDivide ( Matrix X );
    public Matrix arrayRightDivideBy (Matrix X );
    public Matrix arrayLeftDivide (Matrix X );
    public Matrix arrayLeftDivideBy ( Matrix X );
    public Matrix multiply (double s);
    public Matrix multiplyBy (double s);
    public Matrix multiply (Matrix X);
    /**
     * This overload is the matrix-vector product: it takes and returns a plain double array rather
     * than a Matrix.
     */
    public double[] multiply ( double[] X );

    
    //Info Functions
    public CholeskyDecomposition getCholeskyDecomposition () throws NotSymmetricPositiveDefiniteException;
    public SingularValueDecomposition getSingularValueDecomposition ();
    public int rank ();
    public double condition();
    public double trace();


}
