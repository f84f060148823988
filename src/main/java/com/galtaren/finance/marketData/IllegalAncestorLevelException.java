package com.galtaren.finance.marketData;

import com.galtaren.exception.IdcIllegalArgumentException;

/** This exception indicates an attempt was made to lookup or create an object
 *  of the incorrect ancestor level. The correct ancestor is less than or equal
 *  to the maximum allowed ancestor level and is the only legal level object to
 *  act as the ancestor of this object.
 */

public class IllegalAncestorLevelException extends IdcIllegalArgumentException
{
	/**
	 * constructor using the specified ancestor level.
	 */
	public IllegalAncestorLevelException(int specifiedLevel)
	{
		// Without a known maximum, the second message parameter is the literal "Unknown" so the
		// message still gets two values.
		Object[] messageParameters = new Object[]{""+specifiedLevel, "Unknown"};
		setMessageParameters(messageParameters);
	}
	
	/**
	 * constructor using the specified ancestor level and the maximum allowed level.
	 */
	public IllegalAncestorLevelException(int specifiedLevel, int maximumLevel)
	{
		// Both levels are turned into strings before being used as message parameters.
		Object[] messageParameters = new Object[]{""+specifiedLevel, ""+maximumLevel};
		setMessageParameters(messageParameters);
	}
}
