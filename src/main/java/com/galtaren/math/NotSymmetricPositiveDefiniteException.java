package com.galtaren.math;

/** error thrown when a matrix is not symmetric and positive definite */
public class NotSymmetricPositiveDefiniteException extends MathException{
    /**
     * Signals that a Cholesky decomposition is not possible.
     */
    public NotSymmetricPositiveDefiniteException(){}
    public NotSymmetricPositiveDefiniteException(MathException e)
        {super(e);}
}
