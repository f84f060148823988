/*
 * Schedules the end-of-business-day event at server startup by passing null to updateRollTime,
 * which loads the roll time business center and reschedules the event if its time differs; any
 * failure is logged and the same status string is returned.
 */
package com.galtaren.finance.dealing.rollTime;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

/** Startup class for the roll time event functor. */

public class RollTimeEventStartupC implements StartupTask {
	private Log log = LogFactory.getLog(this.getClass());
	/** Default constructor. */
	public RollTimeEventStartupC() {
	}
	/** Schedule the roll time event. */
	public String startup(String aName, Hashtable args) {
		try {
			if (log.isDebugEnabled()) {
				log.debug("RollTimeEventStartupC.startup.DEBUG : schedule the roll time event.");
			}
			RollTimeEventServerC rollTime = new RollTimeEventServerC();
			// Null marks startup, so only the second of day is compared, and an event at the right
			// clock time on an earlier date is left as is.
			rollTime.updateRollTime(null);
		} catch (Exception e) {
			log.error("RollTimeEventStartupC.startup.ERROR : Error scheduling the roll time event.",e);
		}
		return "Scheduled rolltime event";
	}

}
