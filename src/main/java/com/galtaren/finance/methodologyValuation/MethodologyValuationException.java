/*
 * Valuation-specific exception built on IdcException; each constructor sets the message parameter,
 * using a fixed label when no message is given, and the Exception-taking forms pass the cause to
 * the superclass.
 */
package com.galtaren.finance.methodologyValuation;

import com.galtaren.exception.IdcException;

public class MethodologyValuationException extends IdcException
{
public MethodologyValuationException()
{
	super();
	setMessageParameter("Methodology Valuation");
}
public MethodologyValuationException(Exception anException)
{
	super(anException);
	setMessageParameter("Methodology Valuation");
}
public MethodologyValuationException(String aMessage)
{
	super();
	setMessageParameter(aMessage);
}
public MethodologyValuationException(String aMessage, Exception anException)
{
	super(anException);
	setMessageParameter(aMessage);	
}
}
