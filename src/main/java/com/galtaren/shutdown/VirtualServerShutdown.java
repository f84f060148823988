/*
 * Records a STOP entry in the server startup audit during shutdown: the single ShutdownTask
 * callback builds a ServerStartupLogC, logs the audit text and returns it.
 */
package com.galtaren.shutdown;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.startup.ServerStartupLogC;
import com.galtaren.system.runtime.ShutdownTask;

import java.util.Hashtable;

/**
 * This shutdown hook updates the ServerStartup Table with the STOP status for
 * a virtualServer.
 */
public class VirtualServerShutdown implements ShutdownTask
{
	private static Log log = LogFactory.getLog(VirtualServerShutdown.class);

	public String shutdown(String aName, Hashtable args)
	{
		String stopOutput = "";
		try
		{
			log.debug("Calling shutdownHook VirtualServerShutdown");
			ServerStartupLogC serverStartup = new ServerStartupLogC();
			stopOutput = serverStartup.auditServerStartupShutdown("STOP");
			log.info(stopOutput);
		}
		catch (Exception e)
		{
			log.error("Error in shutdownhook.", e);
		}
		// Any exception is logged and not rethrown, so the task returns the empty string instead
		// of failing the shutdown sequence.
		return stopOutput;

	}
}
