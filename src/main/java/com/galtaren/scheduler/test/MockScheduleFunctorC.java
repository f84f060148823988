/*
 * Counts every call to execute in one static counter shared by all instances, so a test can read
 * how often the schedule fired.
 */
package com.galtaren.scheduler.test;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.scheduler.ScheduleFunctorC;

public class MockScheduleFunctorC extends ScheduleFunctorC
{
  private static int executionCount = 0;

  protected static Log log = LogFactory.getLog(MockScheduleFunctorC.class);

  public void execute(WorkflowMessage wm)
  {
    executionCount++;

    log.info("Invoked test schedule functor. execution count="+executionCount);
  }

  public String getDescription()
  {
    return "Test";
  }

  public static int getExecutionCount()
  {
    return executionCount;
  }

  /**
   * Because the count is static, call this before a test so runs from earlier tests are not
   * counted.
   */
  public static void resetExecutionCount()
  {
    executionCount = 0;
  }
}
