/*
 * Handles an end-of-day message by logging a warning while holding a lock shared by every
 * instance. Any exception is logged, and it always returns null, so no reply message comes back.
 */
package com.galtaren.finance.positions;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;

public class EODHandler implements MessageHandler{

	protected Log log = LogFactory.getLog(getClass());
	private static Object lockObject =new Object();
	
	@Override
	public Message handle(Message msg) 
	{
		try {
			synchronized (lockObject) {
				log.warn("PositionsLocalEOD getting executed");
			}
		} catch (Exception e) {
			log.error("PositionsEODHandler.handle.ERROR : exception",e);
		}
		return null;
	}

}
