package com.galtaren.finance.marketData;

import com.galtaren.exception.IdcIllegalArgumentException;

/** This exception indicates an attempt was made to set an object to have
 *  an illegal ancestor.
 */

public class IllegalAncestorException extends IdcIllegalArgumentException
{
	/**
	 * constructor using the proposed ancestor and the object for 
	 * which the ancestor was proposed.
	 */
	public IllegalAncestorException(Object proposedAncestor, Object proposedChild)
	{
		// The order of the parameters is the ancestor first and then the child, which the message
		// text relies on.
		Object[] messageParameters
				= new Object[]{proposedAncestor, proposedChild};
		setMessageParameters(messageParameters);
	}
}
