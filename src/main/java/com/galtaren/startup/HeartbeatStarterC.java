package com.galtaren.startup;

import com.galtaren.jmsx.heartbeats.HeartbeatFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

/**
 * <code>HeartbeatStarterC</code> is a startupTask implementation can could be added in the 
 * tasks to be executed at startup.
 * Starts the heartbeat publisher.
 */
public class HeartbeatStarterC implements StartupTask 
{
	
	 Log log = LogFactory.getLog("com.galtaren.jmsx.heartbeat.service");
	
	/**
	 * Start executing the startup task
	 *
	 * @param aName  name of the task
	 * @param args   paramters to the task
	 * @return String response
	 */
	public String startup(String aName, Hashtable args)
	{
		String result = "HeartbeatStarterC.startup: Attempting to start Heartbeat - ";
		// The debug message is logged before the publisher is created, so it appears even when
		// creation then fails.
		log.debug("HeartbeatStarterC:startup: Server heart beat class started!!!");
		try {
			// The publisher is created only for its side effect of starting; the returned instance
			// is not kept.
			HeartbeatFactory.getHeartbeatPublisherInstance();
		} catch(Exception e) {
			result = result + "\nHeartbeatStarterC:startup: Exception happened - server startup log not generated";
			log.error(result,e);
		}
		
		// The result is returned whether or not the start succeeded; failure only adds an extra
		// line to the text.
		return result;
		
	}
	
}
