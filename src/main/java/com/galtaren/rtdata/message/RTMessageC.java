/*
 * Message type carrying an arbitrary payload plus processing data: a continue/abort state, a
 * thread id, a data-source name, collected exceptions and an expiry flag. A property stored as an
 * ObjectReference is read and written through that reference, so its referenced value changes
 * while the stored entry stays.
 */
package com.galtaren.rtdata.message;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageC;
import com.galtaren.message.ObjectReference;
import com.galtaren.rtdata.RTMessage;

import java.util.ArrayList;
import java.util.List;

public class RTMessageC extends MessageC implements RTMessage
{
	protected Log log = LogFactory.getLog(getClass());

	public static final int CONTINUE = 0;
	public static final int ABORT = 1;

	/**
	 * Starts as CONTINUE; only setAbort moves it to ABORT, and setContinue moves it back.
	 */
	int _state = CONTINUE;

	String _threadId;
	Object _data;
	boolean _expired = false;

	public RTMessage newInstance()
	{
		return new RTMessageC();
	}

	/**
	 * Throws NullPointerException when no payload has been set, because it reads the payload's
	 * class.
	 */
	public String getName()
	{
		return _data.getClass().getName();
	}

	public Object getObject()
	{
		return _data;
	}

	public void setObject(Object data)
	{
		_data = data;
	}

	public Object getProperty(String key)
	{
		Object result = super.getProperty(key);

		if (result instanceof ObjectReference)
			return ((ObjectReference)result).getObject();

		return result;
	}

	/**
	 * The property is looked up first so that an ObjectReference entry is updated in place rather
	 * than replaced by the new value.
	 */
	public void setProperty(String key, Object value)
	{
		Object prop = super.getProperty(key);

		if (prop instanceof ObjectReference)
			((ObjectReference)prop).setObject(value);
		else
			super.setProperty(key, value);
	}

	/**
	 * getExceptions returns this list itself, so a caller that adds to or clears it changes the
	 * message.
	 */
	ArrayList _exceptions = new ArrayList();

	String _dataSourceName;

	public void addException(Exception e)
	{
		_exceptions.add(e);
	}

	public List getExceptions()
	{
		return _exceptions;
	}

	public void setContinue()
	{
		_state = CONTINUE;
	}

	public boolean isContinue()
	{
		return (_state == CONTINUE);
	}

	public void setAbort()
	{
		_state = ABORT;
	}

	public boolean isAbort()
	{
		return (_state == ABORT);
	}

	public void setThreadId(String id)
	{
		_threadId = id;
	}

	public String getThreadId()
	{
		return _threadId;
	}

	public void addFootprint(String print)
	{
	}

	/**
	 * Always an empty string, since addFootprint keeps nothing.
	 */
	public String getFootprint()
	{
		return new String("");
	}

	public Object clone() throws CloneNotSupportedException
	{
		RTMessageC clone = (RTMessageC)super.clone();

		return clone;
	}

	public String getDataSourceName()
	{
		return _dataSourceName;
	}

	public void setDataSourceName(String name)
	{
		_dataSourceName = name;
	}

	public synchronized boolean getIsExpired()
	{
		return _expired;
	}

	public void setIsExpired(boolean expired)
	{
		_expired = expired;
	}
}
