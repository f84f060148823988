/*
 * Message handler that runs the positions end-of-day routine, logs and swallows any exception, and
 * always returns null.
 */
package com.galtaren.finance.positions;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;

public class PositionsMemoryEODHandler implements MessageHandler {
   protected Log log = LogFactory.getLog(this.getClass());

   /**
    * The lock is static, so messages arriving at any instance run the end-of-day routine one at a
    * time.
    */
   private static Object lockObject = new Object();

   public Message handle(Message msg) {
      try {
         synchronized (lockObject) {
            log.warn("PositionsMemoryEODHandler getting executed");
            PositionsDBHandlerC.executeEOD();
         }
      } catch (Exception e) {
         log.error("PositionsMemoryEODHandler.handle.ERROR : exception", e);
      }
      return null;
   }

}
