package com.galtaren.finance.businessCenter;

import com.galtaren.exception.IdcException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;

/**
 * This MessageHandler handles the message for NZD rolltime property change
 * and updates the NZD roll time.
 */
public class NZDEndOfDaySchedulerHandlerC implements MessageHandler
{
    /**
     * Shared logger for all instances of this handler.
     */
    private static Log log = LogFactory.getLog(NZDEndOfDaySchedulerHandlerC.class);

    /**
     * The method that is called to handle NZD rolltime property change
     * notification.
     * 
     * @param message notification message
     * @throws IdcException
     */
    public Message handle(Message message) throws IdcException
    {
        try
        {
            log.warn("NZDEndOfDaySchedulerHandlerC.handle.INFO : Received notification for NZD rolltime property change.");
            // update the NZD roll time
            EndOfDayServiceFactory.getEndOfDayService().getEndOfDayServer().updateNZDRollTime();
        }
        catch(Exception e)
        {
            log.error("NZDEndOfDaySchedulerHandlerC.handle.ERROR : Error while handling NZD rolltime property change notification.", e);
        }
        return message;
    }
}
