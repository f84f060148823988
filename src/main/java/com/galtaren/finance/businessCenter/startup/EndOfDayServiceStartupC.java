/*
 * Startup task that schedules the end-of-day roll time event and then installs the handlers that
 * react to it. The general roll time handler goes on the remote notification functor, and a
 * separate NZD roll time handler goes on Finance. Any exception is logged and not rethrown.
 */
package com.galtaren.finance.businessCenter.startup;

import com.galtaren.finance.businessCenter.EndOfDaySchedulerHandlerC;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.businessCenter.NZDEndOfDaySchedulerHandlerC;
import com.galtaren.finance.config.Finance;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.scheduler.ScheduleEventRemoteNotificationFunctorC;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

public class EndOfDayServiceStartupC implements StartupTask {
    private Log log = LogFactory.getLog(getClass());

    /**
     * @see com.galtaren.system.runtime.StartupTask#startup(String, java.util.Hashtable)
     */
    public String startup(String aName, Hashtable h) {
        try {
            if (log.isDebugEnabled()) {
                log.debug("EndOfDayServiceStartupC.startup.DEBUG : schedule the roll time event.");
            }
            // Runs first so the roll time event is scheduled before the handlers are set; if it
            // throws, both handler registrations below are skipped.
            EndOfDayServiceFactory.getEndOfDayService().updateRollTime(null);
            ScheduleEventRemoteNotificationFunctorC.setSchedulerHandler(new EndOfDaySchedulerHandlerC());
            //set the scheduler handler for NZD roll time handler
            Finance.setNZDRollTimeSchedulerHandler(new NZDEndOfDaySchedulerHandlerC());
        } catch (Exception e) {
            log.error("EndOfDayServiceStartupC.startup.ERROR : Error scheduling the roll time event.", e);
        }
        // The same status text is returned whether scheduling succeeded or failed, so a failure
        // shows only in the error log.
        return "Scheduled rolltime event";
    }
}
