package com.galtaren.finance.statisticalData;

import com.galtaren.exception.IdcException;

/**
 * An Exception that can be thrown in relation to VCV matrix generation
 *
 */
public class VcvMatrixGeneratorException extends IdcException {
	
	public VcvMatrixGeneratorException(Exception propagatedException){
		super(propagatedException);
	}
    
	/**
	 * Passes the combined message as the single message parameter, leaving no cause exception.
	 */
	public VcvMatrixGeneratorException(String addtionalExceptionsMessages)
	{
		Object [] messageParameters = {addtionalExceptionsMessages};
		setMessageParameters(messageParameters);
	}
}
