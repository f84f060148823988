package com.galtaren.rtdata.datasource;

import com.galtaren.rtdata.RTDataException;

/**
 * Signals a DataSourceNotFoundException.
 * 
 */
public class DataSourceNotFoundException extends RTDataException
{
	/**
	 * Constructs a DataSourceNotFoundException exception object with the specified detail message.
	 * 
	 * @param message
	 *            detail message
	 */
	public DataSourceNotFoundException(String message)
	{
		super(message);
	}

	/**
	 * Constructs a DataSourceNotFoundException exception object with the specified root cause.
	 * 
	 * @param e
	 *            exception that triggered this exception
	 */
	public DataSourceNotFoundException(Exception e)
	{
		super(e);
	}

	/**
	 * Constructs a DataSourceNotFoundException exception object with the specified detail message and root
	 * cause.
	 * 
	 * @param message
	 *            detail message
	 * @param e
	 *            exception that triggered this exception
	 */
	public DataSourceNotFoundException(String message, Exception e)
	{
		super(message, e);
	}
}
