/*
 * Signals a singular matrix, optionally built from another MathException.
 */
package com.galtaren.math;

public class SingularMatrixException extends MathException
{
	public SingularMatrixException(){}
	public SingularMatrixException(MathException e)
		{super(e);}
}
