package com.galtaren.math;

/**
 * @stereotype bridge
 * @comment This interface is a bridge wrapping the implementation of a 
 * singular value decomposition class.
 * Consists of a diagonal matrix W and two 
 * orthogonal matrices U and V such that A = U * W * V^T.
 * the singular values are ordered from largest to smallest and are returned by
 * the getSingularValues method as the diagonal of W.
 */
public interface SingularValueDecomposition
{
    /**
     * U and V are orthogonal, and the singular values are in descending order.
     */
    double[][] getU();
    double[][] getV();
    double[] getSingularValues();
    double norm2();
    double condition();
    /**
     * Count of nonzero singular values, with some tolerance.
     */
    int rank();
}
