/*
 * Carries the offending class name as its single message parameter, handed to
 * setMessageParameters.
 */
package com.galtaren.persistence.schema;

public class SchemaInvalidArgumentException extends SchemaException 
{
public SchemaInvalidArgumentException(String className) 
{
	Object[] messageParameters = {className};
	setMessageParameters(messageParameters);


}
}
