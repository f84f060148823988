/*
 * Timer task that acts as a fallback for the end of day schedule events. It always refreshes the
 * current trade date; when the scheduler is enabled in the configuration MBean it checks whether
 * the main and local EndOfBusinessDay events fired, runs the matching server's roll time handlers
 * itself for any that did not, and then schedules the next main event.
 */
package com.galtaren.finance.businessCenter;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;

public class EndOfDayTimerTaskC implements Runnable
{
    private static Log log = LogFactory.getLog(EndOfDayTimerTaskC.class);
    
    public void run()
    {
        try
        {
            log.warn("EndOfDayTimerTaskC.run.INFO : End of day timer task is triggered.");
            
            // Runs even when the scheduler is disabled, in which case it is the only effect of
            // this task.
            EndOfDayServiceFactory.getEndOfDayService().updateCurrentTradeDate();
            
            if(EndOfDayServiceFactory.getEndOfDayServiceMBean().isEndOfDayServiceSchedulerEnabled())
            {
                // in case the schedule event was not triggered, execute its handler
                if(!EndOfDayServiceC.endOfDayServer.isEndOfBusinessDayTriggered())
                {
                    log.warn("EndOfDayTimerTaskC.run.INFO : EndOfBusinessDay Schedule event did not trigger. Begin end of day handlers execution.");
                    
                    // Handlers run with a session context; if none is current, one is built for
                    // the owner of the schedule event, which must be a User or the cast fails and
                    // the outer catch ends the run.
                    IdcSessionContext sessCtxt = IdcSessionManager.getInstance().getSessionContext();
                    if (sessCtxt == null)
                    {
                        sessCtxt = IdcSessionManager.getInstance().getSessionContext(
                                                                        (User)EndOfDayServiceC.endOfDayServer.getEndOfBusinessDayScheduleEvent().getScheduleEventOwner());
                        IdcSessionManager.getInstance().setSessionContext(sessCtxt);                
                    }
                    
                    // Calls the server directly rather than EndOfDayServiceC.onRollTimeEvent,
                    // since the trade date was already updated above.
                    EndOfDayServiceC.endOfDayServer.onRollTimeEvent();
    
                    log.warn("EndOfDayTimerTaskC.run.INFO : EndOfBusinessDay Schedule event did not trigger. Finished end of day handlers execution.");
                    
                }
                // in case the schedule event was not triggered, execute its handler
                if(EndOfDayServiceC.localEndOfDayServer.isEndOfBusinessDayEnabled() && !EndOfDayServiceC.localEndOfDayServer.isEndOfBusinessDayTriggered())
                {
                    // Reached only when the local event's scheduler module matches this virtual
                    // server's short name or the default scheduler module, and the local event has
                    // not fired.
                    log
                        .warn("EndOfDayTimerTaskC.run.INFO : EndOfBusinessDayLocal Schedule event did not trigger. Begin end of day handlers execution.");
                                
                    IdcSessionContext sessCtxt = IdcSessionManager.getInstance().getSessionContext();
                    if (sessCtxt == null)
                    {
                        sessCtxt = IdcSessionManager.getInstance().getSessionContext((User)EndOfDayServiceC.localEndOfDayServer
                                                                .getEndOfBusinessDayScheduleEvent()
                                                                .getScheduleEventOwner());
                        IdcSessionManager.getInstance().setSessionContext(sessCtxt);
                    }
                
                    EndOfDayServiceC.localEndOfDayServer.onRollTimeEvent();
                    
                    log.warn("EndOfDayTimerTaskC.run.INFO : EndOfBusinessDayLocal Schedule event did not trigger. Finished end of day handlers execution.");

                }
                // Any exception earlier in the block, such as a null schedule event, skips this
                // call, because one catch covers the whole run.
                EndOfDayServiceC.endOfDayServer.scheduleNextEvent();                
            }
        }
        catch(Exception e)
        {
            log.error("EndOfDayTimerTaskC.run.ERROR : error while executing EndOfDayTimerTaskC", e);
        }
        
    }
}
