/*
 * Runs as a java.util.TimerTask and, each time it is fired, writes the message given at
 * construction to this class's debug log.
 */
package com.galtaren.system.timer.test;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.TimerTask;

/**
 * Timer task that logs the message it was created with.
 */                                
class MyTimerTask extends TimerTask                                            
{                                                                           
  protected Log log = LogFactory.getLog(getClass());
  
  private String msg;

  public MyTimerTask(String msg) {
    super();
    this.msg = msg;
  }
  
  public void run()
  {
    // Logs at debug level, so whether any output appears depends on this class's logger level.
    log.debug("got util event #" + this.msg);
  } 
}
