/*
 * A functor whose constructor and execute both log the instance hash code, so the log shows
 * whether execute ran on the same instance that was constructed or on another one.
 */
package com.galtaren.scheduler.test;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.scheduler.ScheduleFunctorC;

public class ScheduleExpirationFunctorC extends ScheduleFunctorC
{
  protected Log log = LogFactory.getLog(getClass());

  public ScheduleExpirationFunctorC() 
  {
    log.info("ScheduleExpirationFunctorC: constructor called on instance #" + hashCode());
  }

  public void execute(WorkflowMessage msg)
  {
    log.info("ScheduleExpirationFunctorC: execute called on instance #" + hashCode());
  }

  public String getDescription()
  {
    return "Test class for testing expirations";
  }
}
