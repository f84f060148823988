package com.galtaren.math;

import com.galtaren.exception.IdcRuntimeException;

/**
* This exception is thrown when a required method call
* is not made before another dependent method in called.
*/
public class IdcMethodPrecedenceException extends IdcRuntimeException
{
	public IdcMethodPrecedenceException(String firstMethod,String thisMethod)
	{
		// The message parameters are the method that must come first followed by the one called
		// too early.
		setMessageParameters(firstMethod,thisMethod);
	}
}
