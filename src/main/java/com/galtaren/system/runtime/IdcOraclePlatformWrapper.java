package com.galtaren.system.runtime;

import java.util.concurrent.atomic.AtomicBoolean;

/** Holds the flag that enables raising an exception together with a commit **/
public class IdcOraclePlatformWrapper 
{
	/**
	 * Starts false, so no exception is raised with a commit until a caller sets it.
	 */
	protected static AtomicBoolean enableExceptionWithCommit = new AtomicBoolean(Boolean.FALSE.booleanValue());
	
	public static boolean getEnableExceptionWithCommit()
	{
		return enableExceptionWithCommit.get();
	}
	
	/**
	 * AtomicBoolean makes the new value visible to every thread at once, without locking.
	 */
	public static void setEnableExceptionWithCommit(boolean enable)
	{
		enableExceptionWithCommit.set(enable);
	}

}
