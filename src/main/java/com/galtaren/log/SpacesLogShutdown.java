package com.galtaren.log;

import com.galtaren.system.runtime.ShutdownTask;

import java.util.Hashtable;

/**
 * This shutdown task will stop the Appender LMAX ring buffer Disruptor.
 */
public class SpacesLogShutdown implements ShutdownTask {

	@Override
	public String shutdown(String aName, Hashtable args) {
		SpacesLogRingBufferMgr mgr = SpacesLogRingBufferMgr.getInstance();
		// Either manager may be null; each one that exists is stopped on its own.
		if ( mgr != null ) mgr.stop();
		
		SpacesLogRingBufferMgr qfixmgr = SpacesLogRingBufferMgr.getQuickFixInstance();
		if ( qfixmgr != null ) qfixmgr.stop();
		return "Spaces Log has been shutown.";
	}

}
