package com.galtaren.math;

import com.galtaren.exception.IdcIllegalArgumentException;

/**
* Thrown whenever some array is the wrong size.
*/
public class IdcIllegalArraySizeException extends IdcIllegalArgumentException
{
	public IdcIllegalArraySizeException(int legalSize, int argumentSize)
	{
		// The message parameters are the expected size followed by the actual size.
		setMessageParameters(legalSize+"",argumentSize+"");
	}
}
