/*
 * Schema-layer exception that can be thrown bare or can wrap another exception, which it passes to
 * IdcException.
 */
package com.galtaren.persistence.schema;

import com.galtaren.exception.IdcException;

public class SchemaException extends IdcException 
{
public SchemaException() 
{
	
}
public SchemaException(Exception exc) 
{
	super(exc);
}
}
