package com.galtaren.finance.scenarioEngine;

import com.galtaren.exception.IdcIllegalResultException;

/**
 * Thrown when a target does not have the expected size.
 */
public class WrongSizeException extends IdcIllegalResultException {

public WrongSizeException (String target, int actualSize, int expectedSize)
{
	// The sizes are wrapped so they can sit in the Object array of message parameters, in the
	// order target, actual, expected.
	Object [] messageParams = 
	{
		target,
		new Integer (actualSize),
		new Integer (expectedSize)
	};
	setMessageParameters (messageParams);
}
}
