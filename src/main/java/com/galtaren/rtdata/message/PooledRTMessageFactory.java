/*
 * Commons-pool factory that makes RTMessageC instances and clears each one's payload and thread id
 * when it goes back into a pool.
 */
package com.galtaren.rtdata.message;

import com.galtaren.rtdata.RTMessage;

import org.apache.commons.pool.PoolableObjectFactory;

public class PooledRTMessageFactory implements PoolableObjectFactory
{
	public Object makeObject() throws Exception
	{
		return new RTMessageC();
	}

	public void destroyObject(Object obj) throws Exception
	{
	}

	public boolean validateObject(Object obj)
	{
		return false;
	}

	public void activateObject(Object obj) throws Exception
	{
	}

	/**
	 * Clearing here means a message taken again from the pool carries nothing from its last use.
	 */
	public void passivateObject(Object obj) throws Exception
	{
		((RTMessage)obj).setObject(null);
		((RTMessage)obj).setThreadId(null);
	}
}
