package com.galtaren.finance.businessCenter;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;

/**
 * This MessageHandler handles the message for end of day schedule event
 * change. For the EndOfBusinessDay event it schedules the next roll time
 * event.
 */
public class EndOfDaySchedulerHandlerC implements MessageHandler
{
    private static Log log = LogFactory.getLog(EndOfDaySchedulerHandlerC.class);

    /**
     * The method that is called to handle schedule event change notification
     * to update the rolltime.
     * 
     * @param message schedule event message
     */
    public Message handle(Message message)
    {
        try
        {
            // A message that is not a WorkflowMessage raises ClassCastException, which the catch
            // below logs and swallows.
            WorkflowMessage wm = (WorkflowMessage) message;
            log.warn(new StringBuilder(200).append("EndOfDaySchedulerHandlerC.handle.INFO : Received ")
                            .append("notification for schedule event change. event=")
                            .append(wm.getTopic()).toString());

            // Only the EndOfBusinessDay topic triggers rescheduling; other topics are logged and
            // ignored.
            if("EndOfBusinessDay".equals(wm.getTopic()))
            {
                // schedule the next roll time event
                EndOfDayServiceFactory.getEndOfDayService().getEndOfDayServer().scheduleNextEvent();
            }
        }
        catch(Exception e)
        {
            log.error("EndOfDaySchedulerHandlerC.handle.ERROR : Error while handling schedule " +
                      "event notification.", e);
        }
        return message;
    }
}
