/*
 * Signals a non-square matrix with the fixed message "Matrix is not square".
 */
package com.galtaren.math;

import com.galtaren.exception.IdcIllegalArgumentException;

public class NotSquareMatrixException
    extends IdcIllegalArgumentException
{
    public NotSquareMatrixException()
        {super("Matrix is not square");}
}
