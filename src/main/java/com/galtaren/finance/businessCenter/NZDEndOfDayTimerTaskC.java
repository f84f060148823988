/*
 * Timer task for the NZD end of day. It refreshes the NZD trade date; if NZD roll time checking is
 * enabled in the finance MBean, it calls each registered NZD handler; finally it updates the NZD
 * roll time.
 */
package com.galtaren.finance.businessCenter;

import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageHandler;

import java.util.Iterator;
import java.util.Map;

public class NZDEndOfDayTimerTaskC implements Runnable
{
    private static Log log = LogFactory.getLog(NZDEndOfDayTimerTaskC.class);
    
    public void run()
    {
        try
        {
            // always refresh the current NZD trade date, whether or not the NZD rolltime check is enabled
            EndOfDayServiceC.endOfDayServer.updateCurrentNZDTradeDate();

            log.warn("NZDEndOfDayTimerTaskC.run.INFO : NZD End of day timer task is triggered.");
            if (FinanceConfigurationFactory.getFinanceMBean().isNZDRollTimeCheckEnabled())
            {
                log.warn("NZDEndOfDayTimerTaskC.run.INFO : NZD rolltime check is enabled. Invoke NZD rolltime handlers.");
                // Handlers run in the map's own iteration order; no sort order is applied here.
                Map NZDEndOfDayHandlers = EndOfDayServiceC.endOfDayServer.getNZDEndOfDayHandlers();
                if (! NZDEndOfDayHandlers.isEmpty())
                {
                    Iterator iter = NZDEndOfDayHandlers.values().iterator();
                    while (iter.hasNext())
                    {
                        MessageHandler rollTimeHandler = (MessageHandler)iter.next();
                        log.warn(new StringBuilder(200).append("NZDEndOfDayTimerTaskC.run.INFO : Start executing the NZD end of" +
                                 " day handler=").append(rollTimeHandler).toString());
                        try
                        {
                            // Each handler gets a null message, so it must not depend on one; a
                            // failure is logged without its stack trace and the loop moves on to
                            // the next handler.
                            rollTimeHandler.handle(null);
                        }
                        catch (Exception e)
                        {
                            log.error(new StringBuilder(100).append("NZDEndOfDayTimerTaskC.execute.ERROR : ")
                                            .append("Exception while executing handler=").append(rollTimeHandler).toString());
                        }
                    }
                }
                else
                {
                    log.warn(new StringBuilder(100).append("NZDEndOfDayTimerTaskC.execute.WARN : There are no roll time event handlers registered.").toString());
                }
            }
            else
            {
                log.warn("NZDEndOfDayTimerTaskC.run.INFO : NZD rolltime check is disabled.");
            }
        }
        catch(Exception e)
        {
            log.error("NZDEndOfDayTimerTaskC.run.ERROR : error while executing NZDEndOfDayTimerTaskC", e);
        }
        // Kept in its own try block so the NZD roll time is updated even when the trade date
        // update or a handler above threw.
        try
        {
            EndOfDayServiceC.endOfDayServer.updateNZDRollTime();
        }
        catch(Exception e)
        {
            log.error("NZDEndOfDayTimerTaskC.run.ERROR : error while scheduling next NZD rolltime", e);
        }
        
    }
}
