package com.galtaren.math;

import com.galtaren.exception.IdcIllegalArgumentException;

/**
* Thrown when an index into a matrix is out of bounds.
*/
public class IllegalMatrixIndexException extends IdcIllegalArgumentException
{
	public IllegalMatrixIndexException(int wrongIndex, int maxIndex)
	{
		// The message parameters are the bad index followed by the largest allowed index.
		setMessageParameters(wrongIndex+"",maxIndex+"");
	}
}
