/*
 * Message handler that runs the local weekly end-of-day job in PositionsDBHandlerC, logs its start
 * and end, logs any exception instead of rethrowing it, and always returns null.
 */
package com.galtaren.finance.positions.handlers;

import com.galtaren.finance.positions.PositionsDBHandlerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;

public class PositionsLocalEndOfDayHandler implements MessageHandler {

	protected Log log = LogFactory.getLog(getClass());
	private static Object lockObject = new Object();
	
	public Message handle(Message msg) {
		try {
		    // The lock is static, so runs started through any instance of this handler are
		    // serialized; a second message waits rather than overlapping a running job.
		    synchronized (lockObject) {
			    log.info("PositionsLocalEndOfDayHandler.INFO :: Started ");
			    PositionsDBHandlerC.executeLocalWeeklyEOD();
			    log.info("PositionsLocalEndOfDayHandler.INFO :: Ends ");
		    }
		} catch (Exception e) {
			log.error("PositionsLocalEndOfDayHandler.handle.ERROR : exception", e);
		}
		return null;
	}

}
