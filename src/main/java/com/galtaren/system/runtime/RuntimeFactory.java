/*
 * Lazily builds one ServerRuntime per factory and hands it out through a static accessor backed by
 * a single shared factory instance.
 */
package com.galtaren.system.runtime;

import com.galtaren.util.Factory;

/**
	RuntimeFactory assist to create & obtain the server Runtime instance.
*/
public class RuntimeFactory extends Factory
{
	protected static RuntimeFactory current = new RuntimeFactory();

	protected volatile ServerRuntimeMBean currentServerRuntimeMBean = null;

	protected RuntimeFactory()
	{
	}

	protected ServerRuntimeMBean _getServerRuntimeMBean()
	{
		// Double-checked locking; the volatile field lets other threads see a fully built instance
		// without entering the lock.
		if(this.currentServerRuntimeMBean == null)
			synchronized(this)
			{
				if(this.currentServerRuntimeMBean == null)
					this.currentServerRuntimeMBean = new ServerRuntime();
			}

		return this.currentServerRuntimeMBean;
	}

	public static ServerRuntimeMBean getServerRuntimeMBean()
	{
		return current._getServerRuntimeMBean();
	}
}
