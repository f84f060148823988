/*
 * Shutdown task that logs a warning, then flushes and closes all gzip appenders through
 * GZipFileAppenderContainer.
 */
package com.galtaren.log;

import com.galtaren.system.runtime.ShutdownTask;

import java.util.Hashtable;

/**
 * Logback shutdown task. 
 */
public class LogbackShutdownTask implements ShutdownTask {
	
	Log log = LogFactory.getLog(this.getClass());
	
	@Override
	public String shutdown(String aName, Hashtable args) {
		try {
			log.warn("LogbackShutdownTask.shutdown - Shutting down Logback. Flushing AND closing all GzipAppenders");
			GZipFileAppenderContainer.flushAndShutdownAppenders();
		} catch (Exception e) {
			log.error("LogbackShutdownTask.shutdown - Failed to close all GzipAppenders.", e);
		}
		// Returns null whether or not closing succeeded; a failure is only logged, so shutdown is
		// not interrupted.
		return null;
	}

}
