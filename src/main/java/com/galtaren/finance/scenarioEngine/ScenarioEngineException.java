package com.galtaren.finance.scenarioEngine;

import com.galtaren.exception.IdcException;

/**
* This class provides information about an exception that occurs within the
 * scenario engine framework. See the Exception class for more information.
*/
public class ScenarioEngineException extends IdcException
{
	//-------------------------------------------------------------------------------------
	///	Construct object with default exception message.
	//-------------------------------------------------------------------------------------
	public ScenarioEngineException()
	{
		super();
		// The single message parameter is the class name itself when no detail is given.
		String[] args = new String[1];
		args[0] = "ScenarioEngineException";
		setMessageParameters(args);
	}
		
	//-------------------------------------------------------------------------------------
	///	Construct object with useful detail message.
 	/**
	*	@param aMessage The detail message of the exception
	*
	*/
	//-------------------------------------------------------------------------------------
	public ScenarioEngineException(String aMessage)
	{
		super();
		String[] args = new String[1];
		args[0] = aMessage;
		setMessageParameters(args);
	}

	//-------------------------------------------------------------------------------------
	///	Construct object, converting an Exception.
 	/**
	*	@param e The exception to be wrapped by this Exception class.
	*
	*
	*/
	//-------------------------------------------------------------------------------------
	public ScenarioEngineException(Exception e)
	{
		super(e);
		String[] args = new String[1];
		args[0] = "ScenarioEngineException";
		setMessageParameters(args);
	}
 	/**
	*	Construct object, converting an Exception.
	*	@param message The detail message of the exception
	*	@param e The exception to be wrapped by this Exception class.
*/
	//-------------------------------------------------------------------------------------
	public ScenarioEngineException(String message,Exception e)
	{
		// The wrapped exception is kept as the cause, and the message replaces the default
		// parameter.
		super(e);
		String[] args = new String[1];
		args[0] = message;
		setMessageParameters(args);
	}
}
