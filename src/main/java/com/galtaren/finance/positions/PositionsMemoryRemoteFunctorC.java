/*
 * Remote commit listener that logs the notification properties, then runs the positions end-of-day
 * routine without using those properties.
 */
package com.galtaren.finance.positions;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.HashMap;

public class PositionsMemoryRemoteFunctorC implements RemoteTransactionNotification{

   private Log log = LogFactory.getLog(PositionsMemoryRemoteFunctorC.class);
   
   public void onCommit(HashMap props) {
      log.warn("PositionsMemoryRemoteFunctorC.onCommit.INFO : props"+props);
      try{
         // Failures are logged here and not rethrown to the caller.
         PositionsDBHandlerC.executeEOD(); 
      }catch(Exception e){
         log.error("PositionsMemoryRemoteFunctorC.onCommit.ERROR : "+e,e);
      }
   }
   
}
